/*
 * Shows search results in a RecyclerView, one mforum_item_post row per post, filled by
 * PostListAdapter.bindPost with the board title on. Each bind sets a new listener that opens the
 * post through PostListAdapter.openPost, with no guest check.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.List;

/**
 * Posts found by a search, with their boards; a tap opens the post.
 */
public class PostSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<Post> posts;

    public PostSearchAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public int getItemCount() {
        // The list must not be null here.
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mforum_item_post, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured as final for the listener; a later rebind of this holder replaces the listener
        // with one for the new post.
        final Post post = posts.get(position);
        PostListAdapter.bindPost(context, holder.itemView, post, true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostListAdapter.openPost(context, post);
            }
        });
    }
}
