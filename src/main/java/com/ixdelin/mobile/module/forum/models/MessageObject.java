/*
 * Content part of a message, with an optional nested reply whose fields are exposed through
 * pass-through getters.
 */
package com.ixdelin.mobile.module.forum.models;

public class MessageObject {
    private User user;
    private String content;
    private ReplyReply replyReply;

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public ReplyReply getReplyReply() {
        return replyReply;
    }

    /**
     * Dereferences replyReply, so callers check getReplyReply() for null first, as MyMessage does.
     */
    public String getReplyReplyContent() {
        return replyReply.content;
    }

    public String getReplyReplyId() {
        return replyReply.objectId;
    }

    public User getReplyReplyUser() {
        return replyReply.user;
    }

    class ReplyReply {
        private User user;
        private String content;
        private String objectId;
    }
}
