/*
 * Gson model of feed settings. Each field is filled from the JSON key in its SerializedName
 * annotation, and the Java names differ from those keys, so look up a setting by its key here.
 * Keys absent from the JSON leave the field at its default of 0, false or null. The accessors only
 * read and write the fields, with no checks.
 */
package com.ixdelin.mobile.module.feed.models;

import com.google.gson.annotations.SerializedName;

public class Setting {

    /**
     * Read as a plain int; no range of values is checked here.
     */
    @SerializedName("feed_post_relate_content_type")
    private int feedRelateType;
    @SerializedName("feed_show_add_friends_switch")
    private boolean feedShowAddFriends;
    /**
     * Read as an int even though its key ends in "switch", so the JSON must hold a number here,
     * not true or false, or Gson fails to parse it.
     */
    @SerializedName("feed_show_recommend_switch")
    private int feedShowRecommend;
    @SerializedName("feed_hide_title_filling_blank")
    private boolean hideContentTitle;
    @SerializedName("feed_hide_product_picking_blank")
    private boolean hideProductChoose;
    @SerializedName("feed_post_position_nearby")
    private boolean supportFeedLocation;
    /**
     * Filled from the key ending in "show_distance"; no unit is fixed by this class.
     */
    @SerializedName("feed_post_position_nearby_show_distance")
    private double feedNearbyRange;
    /**
     * Kept as the raw string from the JSON, not parsed into a number.
     */
    @SerializedName("feed_show_contact_level")
    private String showContactLevel;
    /**
     * Filled from feed_post_limit_level, so the field name and key differ in wording.
     */
    @SerializedName("feed_post_limit_level")
    private String notAllowedPostLevel;
    @SerializedName("feed_show_contact_level_switch")
    private boolean showContactLevelSwitch;
    @SerializedName("feed_post_limit_level_switch")
    private boolean notAllowedPostLevelSwitch;

    public int getFeedRelateType() {
        return feedRelateType;
    }

    public void setFeedRelateType(int feedRelateType) {
        this.feedRelateType = feedRelateType;
    }

    public boolean getFeedShowAddFriends() {
        return feedShowAddFriends;
    }

    public void setFeedShowAddFriends(boolean feedShowAddFriends) {
        this.feedShowAddFriends = feedShowAddFriends;
    }

    public int getFeedShowRecommend() {
        return feedShowRecommend;
    }

    public void setFeedShowRecommend(int feedShowRecommend) {
        this.feedShowRecommend = feedShowRecommend;
    }

    public boolean isHideContentTitle() {
        return hideContentTitle;
    }

    public void setHideContentTitle(boolean hideContentTitle) {
        this.hideContentTitle = hideContentTitle;
    }

    public boolean isHideProductChoose() {
        return hideProductChoose;
    }

    public void setHideProductChoose(boolean hideProductChoose) {
        this.hideProductChoose = hideProductChoose;
    }

    public boolean isSupportFeedLocation() {
        return supportFeedLocation;
    }

    public void setSupportFeedLocation(boolean supportFeedLocation) {
        this.supportFeedLocation = supportFeedLocation;
    }

    public double getFeedNearbyRange() {
        return feedNearbyRange;
    }

    public void setFeedNearbyRange(double feedNearbyRange) {
        this.feedNearbyRange = feedNearbyRange;
    }

    public String getShowContactLevel() {
        return showContactLevel;
    }

    public void setShowContactLevel(String showContactLevel) {
        this.showContactLevel = showContactLevel;
    }

    public String getNotAllowedPostLevel() {
        return notAllowedPostLevel;
    }

    public void setNotAllowedPostLevel(String notAllowedPostLevel) {
        this.notAllowedPostLevel = notAllowedPostLevel;
    }

    public boolean isShowContactLevelSwitch() {
        return showContactLevelSwitch;
    }

    public void setShowContactLevelSwitch(boolean showContactLevelSwitch) {
        this.showContactLevelSwitch = showContactLevelSwitch;
    }

    public boolean isNotAllowedPostLevelSwitch() {
        return notAllowedPostLevelSwitch;
    }

    public void setNotAllowedPostLevelSwitch(boolean notAllowedPostLevelSwitch) {
        this.notAllowedPostLevelSwitch = notAllowedPostLevelSwitch;
    }

}
