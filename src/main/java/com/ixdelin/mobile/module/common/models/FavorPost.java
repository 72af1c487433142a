/*
 * Carries the favorite id, favorite type and remark for adding a favorite, all given at
 * construction. Setters allow later changes, and toString prints the three values under the label
 * "BookmarkPost".
 */
package com.ixdelin.mobile.module.common.models;

public class FavorPost {
    private int favorId;
    private int favorType;
    private String remark;

    public FavorPost(int favorId, int favorType, String remark) {
        this.favorId = favorId;
        this.favorType = favorType;
        this.remark = remark;
    }

    public int getFavorId() {
        return favorId;
    }

    public void setFavorId(int favorId) {
        this.favorId = favorId;
    }

    public int getFavorType() {
        return favorType;
    }

    public void setFavorType(int favorType) {
        this.favorType = favorType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "BookmarkPost{" +
                "favorId=" + favorId +
                ", favorType=" + favorType +
                ", remark='" + remark + '\'' +
                '}';
    }
}
