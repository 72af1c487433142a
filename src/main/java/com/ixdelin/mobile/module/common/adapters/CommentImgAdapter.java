package com.ixdelin.mobile.module.common.adapters;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.common.R;

import java.util.List;

public class CommentImgAdapter extends BaseQuickAdapter {
    private static final com.bumptech.glide.f.e requestOptions = new com.bumptech.glide.f.e()
            .c(R.drawable.def_item_details)
            .f()
            .j();

    public CommentImgAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        loadImage(helper, (String) item);
    }

    protected void loadImage(BaseViewHolder holder, String item) {
        holder.addOnClickListener(R.id.send_comment_del);
        com.bumptech.glide.c_2.b(mContext)
                .a(item)
                .a(requestOptions)
                .a((ImageView) holder.getView(R.id.send_comment_src));
    }
}
