/*
 * Lists vouchers as RecyclerView rows showing a value, a minimum-spend note and a fetch button,
 * colored red while the voucher can be taken and gray once it has been taken. Tapping a fetchable
 * row opens login when there is no token or the session is anonymous. Otherwise it calls one of
 * two receive endpoints, chosen by isMemberVoucher. On success the voucher's status is set to 2
 * and the whole list is rebound, which turns that row gray and removes its click handler; on
 * failure the server's errorMessage is shown as a toast.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ph.xph.R;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberVoucherAdapter extends RecyclerView.Adapter {

    private List<MemberVoucher> vouchers;
    private Context context;
    /**
     * True selects receiveVoucherBbc and false selects receiveVoucher; it is taken as a Boolean in
     * the constructor, so a null argument fails on unboxing.
     */
    private boolean isMemberVoucher;

    public MemberVoucherAdapter(Context context, List<MemberVoucher> vouchers, Boolean isMemberVoucher) {
        this.context = context;
        this.vouchers = vouchers;
        this.isMemberVoucher = isMemberVoucher;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVoucherHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createVoucherHolder makes the only holder type this adapter uses, so the cast holds for
        // every row.
        bindVoucher((VoucherViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    public VoucherViewHolder createVoucherHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mcommon_item_voucher_member_level_benefit, parent, false);
        return new VoucherViewHolder(itemView);
    }

    public void bindVoucher(VoucherViewHolder holder, final int position) {
        final MemberVoucher voucher = vouchers.get(position);

        //设置优惠券样式
        if (voucher.getVoucherType() == 0) {
            // Type 0 is a fixed-amount voucher: the formatted price goes into the value template
            // and any ".00" is dropped, so 10.00 shows as 10 while 10.50 stays; other types show a
            // discount string instead.
            String text = String.format(context.getString(R.string.acc_activity_my_voucher_value), PriceFormatter.formatPrice(voucher.getVoucherFaceValue()))
                    .replace(".00", "");
            holder.valueText.setText(text);
            PriceFormatter.applyValueStyle(holder.valueText);
        } else {
            String text = StringFormatUtil.formatString(context, R.string.text_voucher_discount, voucher.getDiscountStr());
            holder.valueText.setText(text);
        }
        // mutate gives this row its own drawable state, so the color filter set below does not
        // tint other rows that share the same background resource.
        final Drawable drawable = holder.leftLayout.getBackground();
        drawable.mutate();
        // The listener is set on every bind before the status check, so a recycled holder always
        // gets a handler for its current position, and the fetched branch can then clear it.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String token = UserManager.getInstance().getUserToken(context);
                // The position is captured at bind time, and the voucher is read again from the
                // list when the click happens.
                final MemberVoucher voucher = vouchers.get(position);
                if (token == null || UserManager.getInstance().isAnonymous(context)) {
                    //若未登录，跳转至登录页面
                    LoginNavigator.navigateToLogin(context);
                } else {
                    if (isMemberVoucher) {
                        //领取一张代金券
                        CommonRequests.getInstance().receiveVoucherBbc(voucher.getVoucherId(), new ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody responseBody) {
                                // Marks the voucher as fetched locally without reading the
                                // response body; the full rebind redraws this row in gray and
                                // drops its listener.
                                vouchers.get(position).setStatus(2);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    // The error message is parsed as JSON text; if it is not JSON,
                                    // the JSONException is only printed and no toast appears.
                                    JSONObject object = new JSONObject(e.getMessage());
                                    ToastUtils2.showToast(context, object.optString("errorMessage"));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    } else {
                        //领取一张代金券
                        CommonRequests.getInstance().receiveVoucher(voucher.getVoucherId(), new ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody responseBody) {
                                vouchers.get(position).setStatus(2);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    JSONObject object = new JSONObject(e.getMessage());
                                    ToastUtils2.showToast(context, object.optString("errorMessage"));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
        // Status 0 and 1 both count as fetchable; any other value, such as the 2 set after a
        // successful fetch, is drawn as fetched.
        if (voucher.getStatus() == 1 || voucher.getStatus() == 0) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.voucher_color_red));
            holder.actionButton.setText(R.string.pro_activity_detail_voucher_item_click_fetch);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.voucher_color_red));
            holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.btn_level_benefit_voucher_get_cornor));

            if (voucher.isManJian()) {
                holder.statusText.setVisibility(View.VISIBLE);
                // The minimum spend is stored in cents; for example, 5000 becomes 50.0f before
                // formatting, and any ".00" in the result is removed.
                String text = String.format(context.getString(R.string.acc_voucher_item_reach_money), (float) voucher.getManJianMoney() / 100.0f).replace(".00","");
                holder.statusText.setText(text);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
            drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_red), PorterDuff.Mode.SRC_ATOP);
        } else {
            //已领取,不能再点击
            holder.statusText.setVisibility(View.GONE);
            holder.actionButton.setText(context.getResources().getString(R.string.pro_activity_detail_voucher_item_fetched));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.voucher_color_gray));
            holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.btn_level_benefit_voucher_geted_cornor));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.voucher_color_gray));
            drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_gray), PorterDuff.Mode.SRC_ATOP);
            // Clearing the listener undoes the one set above, so tapping a fetched voucher does
            // nothing.
            holder.rootView.setOnClickListener(null);
        }
        // Puts the tinted, mutated drawable back as the left panel's background.
        holder.leftLayout.setBackgroundDrawable(drawable);
    }

    /**
     * Holds the views of one voucher row; both AutofitTextViews are set once, when the holder is
     * created, to shrink their text to fit.
     */
    public static class VoucherViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private RelativeLayout leftLayout;
        private AutofitTextView valueText;
        private AutofitTextView statusText;
        private TextView titleText;
        private TextView actionButton;

        public VoucherViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            leftLayout = (RelativeLayout) itemView.findViewById(R.id.voucher_left_layout);
            valueText = (AutofitTextView) itemView.findViewById(R.id.voucher_value);
            valueText.setSizeToFit();
            statusText = (AutofitTextView) itemView.findViewById(R.id.voucher_status);
            statusText.setSizeToFit();
            titleText = (TextView) itemView.findViewById(R.id.voucher_title);
            actionButton = (TextView) itemView.findViewById(R.id.voucher_btn);
        }
    }
}
