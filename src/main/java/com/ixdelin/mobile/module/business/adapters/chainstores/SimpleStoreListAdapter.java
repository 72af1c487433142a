/*
 * Binds BusinessShop records into rows of a BaseQuickAdapter list, showing logo, name, address,
 * distance and an open-state marker. convert casts each item to BusinessShop, so the data list may
 * hold only that type.
 */
package com.ixdelin.mobile.module.business.adapters.chainstores;

import com.ixdelin.mobile.module.business.R;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.util.List;

public class SimpleStoreListAdapter extends BaseQuickAdapter {
    public SimpleStoreListAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindShop(helper, (BusinessShop) item);
    }

    protected void bindShop(BaseViewHolder holder, BusinessShop shop) {
        // The logo URL is resized to 86 by 86 before loading; def_item covers both the loading and
        // the failed states.
        ImageLoader2.with(mContext).load(ImageUrlUtils.getResizedUrl(mContext, shop.getLogo(), 86, 86)).placeholder(R.drawable.def_item).centerCrop(true).error(R.drawable.def_item).into((ImageView) holder.getView(R.id.icon));
        holder.setText(R.id.tv_distance, String.format(mContext.getString(R.string.bbc_shop_list_distance),
                shop.getDistance()));
        //门店经纬度都为0时不显示距离
        if (shop.getLatitude() == 0 && shop.getLongitude() == 0) {
            // With setGone, false hides the view and true makes it visible.
            holder.setGone(R.id.tv_distance, false);
        } else {
            holder.setGone(R.id.tv_distance, true);
        }
        holder.setText(R.id.tv_address, shop.getAddress());
        holder.setText(R.id.title, shop.getName());
        // Clicks on content_area go to the adapter's item child click listener rather than the row
        // click listener.
        holder.addOnClickListener(R.id.content_area);
        //openUp为1时显示门店状态
        if (shop.getOpenUp() == 1) {
            holder.setGone(R.id.tv_shop_state, true);
        } else {
            holder.setGone(R.id.tv_shop_state, false);
        }
    }
}
