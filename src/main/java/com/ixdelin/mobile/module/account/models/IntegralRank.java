package com.ixdelin.mobile.module.account.models;

/**
 * One row of the points ranking: the member's nickname, avatar and points.
 */
public class IntegralRank {

    private String nickName;
    private String icon;
    private long integral;

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public long getIntegral() {
        return integral;
    }
}
