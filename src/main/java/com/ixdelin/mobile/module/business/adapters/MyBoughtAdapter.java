/*
 * Binds each purchased-item row: the last chapter title, the item title, and a 62 by 62 thumbnail
 * of the cover with a placeholder while it loads. The remark link is hidden for status 5 and shown
 * for every other status. The remark link and the whole row are both child click targets, so taps
 * go to the adapter's child-click listener.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.MyBought;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

public class MyBoughtAdapter extends BaseQuickAdapter {

    public MyBoughtAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        MyBought myBought = (MyBought) item;
        bindBought(holder, myBought);
    }

    protected void bindBought(BaseViewHolder holder, MyBought bought) {
        holder.setText(R.id.tv_bought_declare, bought.getLastChapterTitle());
        holder.setText(R.id.tv_bought_title, bought.getTitle());
        ImageLoader2.with(mContext).load(ImageUrlUtils.getThumbnailUrl(mContext, bought.getCoverIcon(), 62, 62)).placeholder(R.mipmap.def_item).into((ImageView) holder.getView(R.id.iv_bought_cover));

        // Both branches set the visibility, so a recycled row never keeps the previous item's
        // remark link state.
        if (bought.getStatus() == 5) {
            holder.setGone(R.id.tv_goto_remark, false);
        } else {
            holder.setGone(R.id.tv_goto_remark, true);
        }

        holder.addOnClickListener(R.id.tv_goto_remark);
        holder.addOnClickListener(R.id.layout_item_bought);
    }

}
