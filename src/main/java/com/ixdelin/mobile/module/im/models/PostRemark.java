package com.ixdelin.mobile.module.im.models;

/**
 * Body of a remark update: the member the remark is about and the remark name.
 */
public class PostRemark {
    private int remarkId;
    private String remarkName;

    public PostRemark(int remarkId, String remarkName) {
        this.remarkId = remarkId;
        this.remarkName = remarkName;
    }

    public int getRemarkId() {
        return remarkId;
    }

    public String getRemarkName() {
        return remarkName;
    }
}
