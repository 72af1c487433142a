package com.ixdelin.mobile.module.forum.listeners;

/**
 * What a post's reply list asks its screen to do: delete a reply, delete a sub-reply (position
 * inside the reply at replyPosition), or open a reply with all its sub-replies.
 */
public interface ReplyActionListener {

    void onReplyDelete(int position);

    void onStoreyDelete(int position, int replyPosition);

    void openReply(int position);
}
