/*
 * Grid adapter for images attached to a comment. Each item is a String handed directly to Glide
 * and drawn into send_comment_src. Each cell's delete button is registered for child clicks, so
 * the host's listener receives those taps.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.common.R;

import java.util.List;

public class CommentImgAdapter extends BaseQuickAdapter {
    /**
     * Static, so all instances share one option set: placeholder, centre crop, no animation.
     */
    private static final com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
            .placeholder(R.drawable.def_item_details)
            .centerCrop()
            .dontAnimate();

    public CommentImgAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be Strings; any other type fails this cast.
        loadImage(helper, (String) item);
    }

    protected void loadImage(BaseViewHolder holder, String item) {
        // Lets the adapter's OnItemChildClickListener receive taps on the delete button with the
        // cell's position.
        holder.addOnClickListener(R.id.send_comment_del);
        com.bumptech.glide.Glide.with(mContext)
                .load(item)
                .apply(requestOptions)
                .into((ImageView) holder.getView(R.id.send_comment_src));
    }
}
