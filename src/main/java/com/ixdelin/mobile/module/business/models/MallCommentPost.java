/*
 * Request body of an order review, filled only through setters: an OrderInfo with the bill number,
 * the product comments, and a DistUserComment with an anonymity flag, text and score.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Comment;

import java.io.Serializable;
import java.util.List;

/**
 * Body of an order review: the order, the product comments and the delivery comment.
 */
public class MallCommentPost implements Serializable {
    private OrderInfo orderInfor;
    private List<Comment> productComments;
    private DistUserComment distUserComment;

    public void setOrderInfor(OrderInfo orderInfor) {
        this.orderInfor = orderInfor;
    }

    public void setProductComments(List<Comment> productComments) {
        this.productComments = productComments;
    }

    public void setDistUserComment(DistUserComment distUserComment) {
        this.distUserComment = distUserComment;
    }

    /**
     * OrderInfo is an inner class, not a static one, so creating one needs an existing post
     * (post.new OrderInfo()). Each instance also keeps a hidden reference to that post, and Java
     * serialization of it writes the post as well.
     */
    public class OrderInfo implements Serializable {
        private String billNum;

        public void setBillNum(String billNum) {
            this.billNum = billNum;
        }
    }

    /**
     * Like OrderInfo, this inner class has to be created from a post instance (post.new
     * DistUserComment()).
     */
    public class DistUserComment implements Serializable {
        private boolean anonymous;
        private String content;
        /**
         * The score is a float, and the setter accepts any value with no range check.
         */
        private float score;

        public void setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setScore(float score) {
            this.score = score;
        }
    }
}
