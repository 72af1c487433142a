/*
 * A member's profile as the feed shows it. Only followOrNot and blackSwitch have setters, so a
 * page can update those two in place after the viewer acts; every other field is read-only. The
 * counts are ints that stay 0 when they are not filled.
 */
package com.ixdelin.mobile.module.feed.models;

/**
 * A member as the feed shows them: profile, counts (followers, follows, likes won) and the viewer's relation to them.
 */
public class User implements java.io.Serializable {

    private String id;
    private String nickName;
    private String icon;
    private String background;
    private String phone;
    private String levelName;
    private String memCustomAttr;
    private int follows;
    private int fans;
    private int wins;
    /**
     * Whether the viewer follows this member, kept in step by the page through setFollowOrNot;
     * friendsOrNot has no setter.
     */
    private boolean followOrNot;
    private boolean friendsOrNot;
    private boolean blackSwitch;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }

    public String getPhone() {
        return phone;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getMemCustomAttr() {
        return memCustomAttr;
    }

    public int getFollows() {
        return follows;
    }

    public int getFans() {
        return fans;
    }

    public int getWins() {
        return wins;
    }

    public boolean isFollowOrNot() {
        return followOrNot;
    }

    public void setFollowOrNot(boolean followOrNot) {
        this.followOrNot = followOrNot;
    }

    public boolean isFriendsOrNot() {
        return friendsOrNot;
    }

    public boolean isBlackSwitch() {
        return blackSwitch;
    }

    public void setBlackSwitch(boolean blackSwitch) {
        this.blackSwitch = blackSwitch;
    }
}
