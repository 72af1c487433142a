/*
 * Fills each delegation row from a LowerDelegation: BaseQuickAdapter calls convert once per row,
 * and convert casts the item and passes it to bindDelegation, which sets the nickname, two
 * formatted amounts, the order count and a round avatar.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.LowerDelegation;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

public class CommunityLowerDelegationAdapter extends BaseQuickAdapter {
    public CommunityLowerDelegationAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Every item in this adapter's data must be a LowerDelegation; any other type throws
        // ClassCastException here.
        bindDelegation(holder, (LowerDelegation) item);
    }

    protected void bindDelegation(BaseViewHolder holder, LowerDelegation delegation) {
        holder.setText(R.id.tv_item_nickname, delegation.getNickName());
        // The sale amount goes through formatPrice, is placed into the favor_item_product_price
        // pattern, and then goes through formatPriceText; the total income below follows the same
        // chain.
        holder.setText(R.id.tv_item_sale_fee, PriceFormatter.formatPriceText(mContext,
                String.format(mContext.getString(R.string.favor_item_product_price),
                        PriceFormatter.formatPrice(delegation.getSale()))));
        holder.setText(R.id.tv_item_fee, PriceFormatter.formatPriceText(mContext,
                String.format(mContext.getString(R.string.favor_item_product_price),
                        PriceFormatter.formatPrice(delegation.getTotalIncome()))));
        holder.setText(R.id.tv_item_order_count, String.valueOf(delegation.getOrderCount()));
        // Requests a 45 by 45 resized icon URL; the head drawable shows while loading and also if
        // the load fails.
        ImageLoader2.with(mContext)
                .load(ImageUrlUtils.getResizedUrl(mContext, delegation.getIcon(), 45, 45))
                .centerCrop().circle(true).placeholder(R.drawable.ic_timeline_head).error(R.drawable.ic_timeline_head).into((ImageView) holder.getView(R.id.ic_item));
    }
}
