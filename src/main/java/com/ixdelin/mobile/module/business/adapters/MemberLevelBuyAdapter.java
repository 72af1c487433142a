/*
 * Binds each purchasable member level: its name, duration in days, price, the saving against
 * basePrice and a buy button. Levels priced above highlightAmount use primary colours and the rest
 * are grey. A resource flag read in the constructor decides whether the buy button appears at all.
 * createBaseViewHolder supplies MemberLevelViewHolder, which is what lets convert cast each holder
 * to that type.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.models.MemberLevel;

import java.math.BigDecimal;
import java.util.List;

public class MemberLevelBuyAdapter extends BaseQuickAdapter {

    /**
     * Reference price that each level's member ratio is applied to when the benefit fee is
     * computed.
     */
    private long basePrice;
    private boolean buyAvailable = false;
    private int highlightAmount;

    public MemberLevelBuyAdapter(int layoutResId, long basePrice, int highlightAmount) {
        super(layoutResId);
        this.basePrice = basePrice;
        // True only when the member_level_buy_available integer resource equals 1; any other value
        // hides the buy button on every row.
        buyAvailable = CommonApplication.getInstance().getApplicationContext()
                .getResources().getInteger(R.integer.member_level_buy_available) == 1;
        this.highlightAmount = highlightAmount;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Narrows the raw list from the base class to List<MemberLevel>. It is an unchecked view of
     * the same data, so the list must hold only MemberLevel items.
     */
    @Override
    public List<MemberLevel> getData() {
        return super.getData();
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new MemberLevelViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        MemberLevel level = (MemberLevel) item;
        MemberLevelViewHolder memberLevelViewHolder = (MemberLevelViewHolder) holder;
        bindLevel(memberLevelViewHolder, level);
    }

    protected void bindLevel(MemberLevelViewHolder holder, MemberLevel level) {
        holder.nameView.setText(level.getName());
        // A negative expire time hides the duration with INVISIBLE, which keeps its space in the
        // row. Otherwise milliseconds are converted to days, so 2,592,000,000 ms gives 30, and " /
        // " is appended.
        if (level.getExpireTime() < 0) {
            holder.durationView.setVisibility(View.INVISIBLE);
        } else {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(String.format(
                    mContext.getResources().getString(R.string.time_days), level.getExpireTime() / 1000 / 60 / 60 / 24).concat(" / "));
        }

        // The amount is divided by 100 as a float, so 9900 becomes 99 before it goes through the
        // item_member_level_price format and PriceFormatter.
        String price = String.format(mContext.getResources().getString(R.string.item_member_level_price), (float) level.getAmount() / 100);
        String priceText = PriceFormatter.formatPrice(mContext, price);
        holder.priceView.setText(priceText);

        double benefitFee = 0;
        if (level.getMemberPriceRatio() != null) {
            // The benefit is basePrice times the ratio divided by 10000, cut (not rounded) to two
            // decimals. For example, basePrice 1999 and ratio 333 give 66.5667, which is shown as
            // 66.56. A null ratio leaves the benefit at 0.
            benefitFee = new BigDecimal((double) basePrice * level.getMemberPriceRatio().doubleValue() / 10000).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        }
        String benefitFeeStr = String.format(mContext.getResources().getString(R.string.item_member_level_benefit_fee), benefitFee);
        String benefitText = PriceFormatter.formatPrice(mContext, benefitFeeStr);
        holder.benefitView.setText(benefitText);

        // The comparison is strict, so a level whose amount equals highlightAmount is drawn grey
        // like cheaper ones.
        if (level.getAmount() > highlightAmount) {
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.r_color_major));
            holder.durationView.setTextColor(mContext.getResources().getColor(R.color.r_color_assist_4));
            holder.priceView.setTextColor(mContext.getResources().getColor(R.color.color_primary));
            holder.buyButton.setBackgroundColor(mContext.getResources().getColor(R.color.color_primary));
            holder.buyButton.setClickable(true);
        } else {
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            holder.durationView.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            holder.priceView.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            holder.buyButton.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_gray));
            holder.buyButton.setClickable(false);
        }

        if (buyAvailable) {
            holder.buyButton.setVisibility(View.VISIBLE);
        } else {
            holder.buyButton.setVisibility(View.GONE);
        }

        // Registers the buy button as a child click target, so taps reach the adapter's
        // child-click listener.
        holder.addOnClickListener(R.id.btn_item_member_level_buy);
    }

    /**
     * Finds the row's views once, so bindLevel does not look them up on every bind.
     */
    public static class MemberLevelViewHolder extends BaseViewHolder {

        Button buyButton;
        TextView nameView;
        TextView priceView;
        TextView durationView;
        TextView benefitView;

        public MemberLevelViewHolder(View view) {
            super(view);

            buyButton = (Button) view.findViewById(R.id.btn_item_member_level_buy);
            nameView = (TextView) view.findViewById(R.id.tv_item_member_level_name);
            priceView = (TextView) view.findViewById(R.id.tv_item_member_level_price);
            durationView = (TextView) view.findViewById(R.id.tv_item_member_level_duration_day);
            benefitView = (TextView) view.findViewById(R.id.tv_item_member_level_benefit_fee);
        }
    }

}
