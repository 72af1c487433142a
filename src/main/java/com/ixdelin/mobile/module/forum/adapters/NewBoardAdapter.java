/*
 * Supplies a RecyclerView with a board's posts in two blocks. Positions 0 to pinnedCount()-1 are
 * the pinned posts in the compact pinned layout, and the ordinary posts follow in the full post
 * layout. Both setters drop from the ordinary list any post whose id is in pinnedIds, so a pinned
 * post is not listed twice, and then redraw everything. Filling rows and opening a post go through
 * PostListAdapter's static helpers; this class adds the guest check before opening.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Posts of a board (newest, hottest or of one theme): the pinned posts first, one compact row
 * each, then the others less any whose id is pinned. A tap opens the post; a guest is sent to
 * log in first unless the board lets guests read posts.
 */
public class NewBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PINNED = 1;
    private static final int TYPE_POST = 0;

    private final Context context;
    private final Board board;
    private List<Post> posts;
    private List<Post> pinnedPosts = new ArrayList<>();

    public NewBoardAdapter(Context context, List<Post> posts, Board board) {
        this.context = context;
        this.posts = posts;
        this.board = board;
    }

    /**
     * Filters the list already held, so a second call with other ids narrows it further. Posts
     * removed by an earlier call come back only when updatePosts supplies a fresh list.
     */
    public void setPinnedPosts(List<Post> pinnedPosts, HashSet<String> pinnedIds) {
        this.pinnedPosts = pinnedPosts;
        this.posts = unpinned(posts, pinnedIds);
        notifyDataSetChanged();
    }

    public void updatePosts(List<Post> posts, List<Post> pinnedPosts, HashSet<String> pinnedIds) {
        this.posts = unpinned(posts, pinnedIds);
        this.pinnedPosts = pinnedPosts;
        notifyDataSetChanged();
    }

    /**
     * Returns the given list itself when either argument is null; otherwise it returns a new list
     * in the same order. Example: posts with ids a, b, c and pinnedIds {b} give a, c.
     */
    private static List<Post> unpinned(List<Post> posts, HashSet<String> pinnedIds) {
        if (posts == null || pinnedIds == null) {
            return posts;
        }
        List<Post> kept = new ArrayList<>();
        for (Post post : posts) {
            if (!pinnedIds.contains(post.getId())) {
                kept.add(post);
            }
        }
        return kept;
    }

    private int pinnedCount() {
        return pinnedPosts == null ? 0 : pinnedPosts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < pinnedCount() ? TYPE_PINNED : TYPE_POST;
    }

    @Override
    public int getItemCount() {
        // Example: 2 pinned and 5 ordinary posts give 7 rows, and position 3 maps to ordinary post
        // 1 (3 - 2).
        return pinnedCount() + (posts == null ? 0 : posts.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_PINNED ? R.layout.mforum_item_post_pinned : R.layout.mforum_item_post;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Post post;
        if (position < pinnedCount()) {
            post = pinnedPosts.get(position);
            PostListAdapter.bindPinned(holder.itemView, post);
        } else {
            // Offset by the pinned count so ordinary posts index from 0 in their own list.
            post = posts.get(position - pinnedCount());
            PostListAdapter.bindPost(context, holder.itemView, post, false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is a user with an empty user id, and is sent to login unless the board
                // lets unregistered users read posts. With a null board the check is skipped and
                // the post opens.
                if (TextUtils.isEmpty(UserManager.getInstance().getUserId(context)) && board != null && !board.isNotRegisterInPost()) {
                    LoginNavigator.startLogin(context);
                    return;
                }
                PostListAdapter.openPost(context, post);
            }
        });
    }
}
