/*
 * Fills each revenue breakdown row from a CommunityRevenue: convert casts the item, and
 * bindRevenue sets the title, spec, unit price, community income and quantity, then loads the
 * cover image through Glide.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.CommunityRevenue;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

public class CommunityReportBreakdownAdapter extends BaseQuickAdapter {
    public CommunityReportBreakdownAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindRevenue(holder, (CommunityRevenue) item);
    }

    protected void bindRevenue(BaseViewHolder holder, CommunityRevenue revenue) {
        holder.setText(R.id.tv_item_title, revenue.getTitle());
        // A missing spec shows a single space instead of null text.
        holder.setText(R.id.tv_item_spec, revenue.getCustomAttrInfo() == null ? " " : revenue.getCustomAttrInfo());
        // The price, like the community income below, goes through formatPrice, then the
        // favor_item_product_price pattern, then formatPriceText.
        holder.setText(R.id.tv_item_product_fee, PriceFormatter.formatPriceText(mContext,
                String.format(mContext.getString(R.string.favor_item_product_price),
                        PriceFormatter.formatPrice(revenue.getPrice()))));
        holder.setText(R.id.tv_fee, PriceFormatter.formatPriceText(mContext,
                String.format(mContext.getString(R.string.favor_item_product_price),
                        PriceFormatter.formatPrice(revenue.getCommunityIncome()))));
        // The quantity gets a literal x prefix, so a count of 3 shows as x3.
        holder.setText(R.id.tv_item_product_quantity, "x".concat(String.valueOf(revenue.getCount())));
        // The image options come from the static requestOptions that is shared with
        // ImageSlideViewerActivity2.
        Glide.with(mContext).load(revenue.getCoverIcon())
                .apply(ImageSlideViewerActivity2.requestOptions)
                .into((ImageView) holder.getView(R.id.iv_item_pic));
    }
}
