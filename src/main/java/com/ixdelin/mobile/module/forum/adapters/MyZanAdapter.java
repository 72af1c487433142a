/*
 * Feeds a list with the likes given to the user's posts, one recycled mforum_item_my row per like.
 * getView fills the shared row layout through the MyItems helpers for the liker, the time and the
 * post line. It hides the quote and reply parts of that layout, which this list does not use.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.MyZan;

import java.util.List;

/**
 * Likes others gave to the user's posts: who, when and which post.
 */
public class MyZanAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyZan> zans;

    public MyZanAdapter(Context context, List<MyZan> zans) {
        this.context = context;
        this.zans = zans;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem is only reached for positions below this count.
        return zans == null ? 0 : zans.size();
    }

    @Override
    public MyZan getItem(int position) {
        return zans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_my, parent, false);
        }
        MyZan zan = getItem(position);
        MyItems.bindUser(context, convertView, zan.getUser());
        ((TextView) convertView.findViewById(R.id.my_item_time)).setText(MyItems.format(zan.getTime()));
        ((TextView) convertView.findViewById(R.id.my_item_content)).setText(R.string.mforum_zan_your_post);
        // The layout is shared and rows are recycled, so the quote and reply views are hidden on
        // each bind instead of being left as inflated.
        convertView.findViewById(R.id.my_item_quote).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.my_item_post)).setText(MyItems.postLine(zan.getPostTitle(), zan.getBoardTitle()));
        convertView.findViewById(R.id.my_item_reply).setVisibility(View.GONE);
        return convertView;
    }
}
