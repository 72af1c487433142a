package com.ixdelin.mobile.module.feed.adapters;

import android.content.Context;

import com.ixdelin.mobile.module.feed.models.Comment;

import java.util.List;

/**
 * A plain list of comments with their replies, without the post header.
 */
public class CommentListAdapter extends CommentAdapter {

    public CommentListAdapter(Context context, List<Comment> comments, OnReplyListener listener) {
        super(context, comments, listener);
    }
}
