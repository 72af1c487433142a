/*
 * Backs the post list on a board's info page: one mforum_item_post row per post, filled by
 * PostListAdapter.bindPost without the board title. No click listeners are set, so taps are left
 * to the list's own item handling.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.List;

/**
 * The posts on a board's info page, one row each (the screen handles taps).
 */
public class PostListAdapter2 extends BaseAdapter {

    private final Context context;
    private final List<Post> posts;

    public PostListAdapter2(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Post getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_post, parent, false);
        }
        PostListAdapter.bindPost(context, convertView, getItem(position), false);
        return convertView;
    }
}
