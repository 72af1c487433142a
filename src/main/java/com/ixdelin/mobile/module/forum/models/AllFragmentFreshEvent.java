/*
 * Event that tells listeners whether to refresh or load more. updateMode holds REFRESH or LOADMORE
 * and defaults to 0.
 */
package com.ixdelin.mobile.module.forum.models;

public class AllFragmentFreshEvent {
    public static final int REFRESH = 1;
    public static final int LOADMORE = 2;

    private int updateMode;

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }
}
