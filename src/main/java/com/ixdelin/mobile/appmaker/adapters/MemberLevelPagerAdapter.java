/*
 * Builds one card page per membership level for a ViewPager, with the level name, a background
 * image, a benefit line and a validity line. Each card is inflated and filled in instantiateItem.
 * The card for the user's stored level also asks the account API for saved and earned amounts, and
 * writes them in when the reply arrives. The validity text depends on three things: whether the
 * card's id is the level id passed to the constructor, the stored start time, and the sign of the
 * level's expire time.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ph.xph.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLevelPagerAdapter extends PagerAdapter {
    private List<MemberLevel> levels;
    private Context context;
    private LayoutInflater inflater;
    private int currentLevelId;
    /**
     * Shared by all cards: the same default image serves as placeholder and as error image, the
     * bitmap is center-cropped and no animation is played, so the default image fills the slot
     * while loading or when the load fails.
     */
    public static final RequestOptions requestOptions = new RequestOptions() .placeholder(R.mipmap.def_item_details) .error(R.mipmap.def_item_details) .centerCrop() .dontAnimate();

    public MemberLevelPagerAdapter(Context context, List<MemberLevel> levels, int levelId) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (levels != null) {
            this.levels = levels;
        } else {
            this.levels = new ArrayList<>();
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.currentLevelId = levelId;
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.mcommon_item_member_level_info, container, false);
        ConstraintLayout baseLayout = (ConstraintLayout) view.findViewById(R.id.layout_item_member_level);
        ImageView bg = (ImageView) view.findViewById(R.id.iv_item_member_level_bg);
        TextView time = (TextView) view.findViewById(R.id.tv_item_member_level_duration_time);
        TextView tvName = (TextView) view.findViewById(R.id.tv_item_member_level_name);
        MemberLevel level = levels.get(position);
        final TextView tvBenefitFee = (TextView) view.findViewById(R.id.tv_item_member_level_benefit_fee);
        tvName.setText(level.getName());

        // Without a background path no request is made, and the ImageView keeps whatever the
        // layout gives it.
        if (level.getLevelCorrespondsBackground() != null) {
            Glide.with(context)
                    .asBitmap()
                    .apply(requestOptions)
                    .load(ImageUrlUtils.buildImageUrl(context, levels.get(position).getLevelCorrespondsBackground(),
                    -1, 0))
                    .into(bg);
        }

        // The stored level id is used only when it is an Integer; any other type or a missing
        // value leaves -1, so the benefit request is made only for the card whose id equals that
        // value.
        Object obj = UserManager.getInstance().getStoredValue(context, "level", "id");
        int levelId = -1;
        if (obj instanceof Integer) {
            levelId = (int) obj;
        }
        if (level.getId() == levelId) {
            // The reply arrives after this method has returned, so tvBenefitFee is captured as
            // final and filled in later; onError does nothing, and the line keeps its layout text.
            AccountApiClient.getInstance().getLevelSaveAndEarnByLevelId(UserManager.getInstance().getUserToken(context), new ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    if (responseBody != null) {
                        try {
                            JSONObject object = new JSONObject(responseBody.string());
                            String levelId = object.optString("levelName", "");
                            // Missing fields default to 0, so the line reads zero saved and zero
                            // earned instead of failing.
                            long saveMoney = object.optLong("saveAmount", 0);
                            long earnMoney = object.optLong("earnAmount", 0);
                            tvBenefitFee.setText(String.format(context.getResources().getString(R.string.item_member_level_fee_has_saved), PriceFormatter.formatPrice(saveMoney), PriceFormatter.formatPrice(earnMoney)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }

        // Only the card whose id equals the constructor's level id, and only when that id is
        // positive, can show an end date.
        if (currentLevelId > 0 && currentLevelId == level.getId()) {
            Object timeObj = UserManager.getInstance().getStoredValue(context, "levelStartAt");
            long levelStartAt = 0;
            // The stored start may be an Integer or a Long; an Integer is widened, and any other
            // type keeps 0, which turns off the date branch.
            if (timeObj instanceof Integer) {
                levelStartAt = (int) timeObj;
            }
            if (timeObj instanceof Long) {
                levelStartAt = (long) timeObj;
            }
            if (levelStartAt > 0 && level.getExpireTime() > 0) {
                // Start and expire time are added as milliseconds since the epoch; for example, a
                // start of 0 plus 86400000 gives the next day, printed as yyyy-MM-dd followed by
                // the expire label.
                Date expireTime = new Date(levelStartAt + level.getExpireTime());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String m = simpleDateFormat.format(expireTime);
                String name = context.getString(R.string.account_info_level_expire_time);
                time.setText(m .concat(" ") .concat(name));
            } else if (level.getExpireTime() < 0) {
                time.setText("永久有效");
            } else {
                time.setVisibility(View.INVISIBLE);
            }
        } else if (level.getExpireTime() < 0) {
            time.setText(context.getResources().getString(R.string.adapter_level_banner_info_duration_always));
        } else {
            time.setVisibility(View.VISIBLE);
            // Expire time is in milliseconds and is shown as whole days: 2592000000 / 86400000 =
            // 30; anything under one day, including 0, prints as 0.
            time.setText(String.format(context.getResources().getString(R.string.adapter_level_banner_info_duration), level.getExpireTime() / 86400000));
        }

        // The page is added to the container here and the view itself is returned as its key,
        // which isViewFromObject and destroyItem rely on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
