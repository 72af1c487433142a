/*
 * Pairs a comment on a reservation, held as a common Comment, with a comment on the server, held
 * in the nested ServerCommentBean. It also carries the reservation id, bill number and anonymity
 * flag. Both comment objects are read and written through their fixed JSON keys, and the class
 * only stores these values.
 */
package com.ixdelin.mobile.module.reverse.model;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.Comment;

/**
 * Both comment fields are null until set or deserialized, and nothing here requires either one to
 * be present.
 */
public class WaiterAndReserveComment {


    /**
     * 预约评论内容
     */
    @SerializedName("reserveComment")
    private Comment reserveComment;

    /**
     * 预约id
     */
    private int reserveId;

    /**
     * 服务人员评论内容
     */
    @SerializedName("serverComment")
    private ServerCommentBean serverComment;

    /**
     * 是否匿名评论 true 匿名 false 非匿名
     */
    private boolean anonymous;

    /**
     * 预约单号
     */
    private String billNum;

    /**
     * reserveId is an int here but a long in ReserveOrder, so an id above 2,147,483,647 from there
     * would not fit without overflow when copied.
     */
    public int getReserveId() {
        return reserveId;
    }

    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public Comment getReserveComment() {
        return reserveComment;
    }

    public void setReserveComment(Comment reserveComment) {
        this.reserveComment = reserveComment;
    }

    public ServerCommentBean getServerComment() {
        return serverComment;
    }

    public void setServerComment(ServerCommentBean serverComment) {
        this.serverComment = serverComment;
    }

    /**
     * Static, so it can be created without an outer instance; Gson can build it directly while
     * reading serverComment.
     */
    public static class ServerCommentBean {
        /**
         * score is a float with no range check, so any value, including negatives, is stored as
         * given.
         */
        private float score;
        private String content;
        private int serverId;
        /**
         * serverId and serverSource are ints, like ReserveOrder's fields of the same names, so
         * values can be copied between them without conversion.
         */
        private int serverSource;

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getServerId() {
            return serverId;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }

        public int getServerSource() {
            return serverSource;
        }

        public void setServerSource(int serverSource) {
            this.serverSource = serverSource;
        }
    }
}
