/*
 * Forum section model filled from JSON by Gson, where @SerializedName maps server keys onto fields
 * whose Java names sometimes differ. Besides display data such as title, icon, counts, brief and
 * themes, it carries access rules and admin data that BannerResponse copies into Banner items. It
 * implements Serializable so it can be passed whole, which also serializes its User and BoardTheme
 * values.
 */
package com.ixdelin.mobile.module.forum.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Board implements Serializable {

    @SerializedName("admin")
    private String admin;

    @SerializedName("adminPermissions")
    private ArrayList<Integer> adminPermissions;

    /**
     * Image used when the board is turned into a Banner.
     */
    @SerializedName("bannerIcon")
    private String bannerIcon;

    @SerializedName("adminUser")
    private User adminUser;

    @SerializedName("attribute")
    private String attribute;

    @SerializedName("parentId")
    private String parentId;

    @SerializedName("sort")
    private int sort;

    @SerializedName("title")
    private String title;

    @SerializedName("isAudit")
    private boolean isAudit;

    @SerializedName("isBanner")
    private boolean isBanner;

    /**
     * Copied into Banner.priority, where lower values sort first.
     */
    @SerializedName("priorityBanner")
    private int priorityBanner;

    @SerializedName("createdAt")
    private String createdAt;

    /**
     * The server key ico lands in pic. The next renamed fields work the same way: postCount goes
     * to postNum, attentionCount to followNum and describe to brief.
     */
    @SerializedName("ico")
    private String pic;

    @SerializedName("enable")
    private boolean enable;

    @SerializedName("postCount")
    private int postNum;

    @SerializedName("attentionCount")
    private int followNum;

    @SerializedName("describe")
    private String brief;

    /**
     * Both login flags have getters but no setters, so in this class they are set only by
     * deserialization. isAttentionIn has a setter.
     */
    @SerializedName("isNotRegisterInBoard")
    private boolean isNotRegisterInBoard; //版块是否需要登录
    @SerializedName("isNotRegisterInPost")
    private boolean isNotRegisterInPost; //帖子是否需要登录
    @SerializedName("isAttentionIn")
    private boolean isAttentionIn; //是否在版块圈内才能访问
    private boolean isAttentionBoard; //是否关注该版块
    @SerializedName("level")
    private int level;

    /**
     * Getter only, as with postingConsumeIntegralNum, so both come from deserialization.
     */
    private boolean postingConsumeIntegral; //发帖是否消耗积分
    private int postingConsumeIntegralNum;//发帖消耗积分数量

    /**
     * The server objectId maps to id, which BannerResponse copies as the banner id.
     */
    @SerializedName("objectId")
    private String id;

    /**
     * Timestamps are kept as the raw strings from the server, and nothing here parses them.
     */
    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * May be null when the key is absent, since Gson leaves missing fields at their defaults.
     */
    @SerializedName("themes")
    private ArrayList<BoardTheme> themes;

    public boolean isAttentionBoard() {
        return isAttentionBoard;
    }

    public void setAttentionBoard(boolean attentionBoard) {
        isAttentionBoard = attentionBoard;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public User getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(User adminUser) {
        this.adminUser = adminUser;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAudit() {
        return isAudit;
    }

    /**
     * The setters for isAudit, isBanner and isAttentionIn carry an Is prefix, while
     * isAttentionBoard uses setAttentionBoard.
     */
    public void setIsAudit(boolean isAudit) {
        this.isAudit = isAudit;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setIsBanner(boolean isBanner) {
        this.isBanner = isBanner;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public int getPriorityBanner() {
        return priorityBanner;
    }

    public void setPriorityBanner(int priorityBanner) {
        this.priorityBanner = priorityBanner;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getPostNum() {
        return postNum;
    }

    public void setPostNum(int postNum) {
        this.postNum = postNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean isAttentionIn() {
        return isAttentionIn;
    }

    public void setIsAttentionIn(boolean isAttentionIn) {
        this.isAttentionIn = isAttentionIn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public ArrayList<BoardTheme> getThemes() {
        return themes;
    }

    public void setThemes(ArrayList<BoardTheme> themes) {
        this.themes = themes;
    }

    /**
     * Returns the list itself, so a caller's changes show in the board. It can be null if the key
     * was missing.
     */
    public ArrayList<Integer> getAdminPermissions() {
        return adminPermissions;
    }

    public boolean isNotRegisterInBoard() {
        return isNotRegisterInBoard;
    }

    public boolean isNotRegisterInPost() {
        return isNotRegisterInPost;
    }

    public boolean isPostingConsumeIntegral() {
        return postingConsumeIntegral;
    }

    public int getPostingConsumeIntegralNum() {
        return postingConsumeIntegralNum;
    }

    /**
     * Omits the login flags, isAttentionBoard and the posting-cost fields.
     */
    @Override
    public String toString() {
        return "Board{" +
                "admin='" + admin + '\'' +
                ", level=" + level +
                ", adminUser=" + adminUser +
                ", sort=" + sort +
                ", title='" + title + '\'' +
                ", isAudit=" + isAudit +
                ", parentId='" + parentId + '\'' +
                ", isBanner=" + isBanner +
                ", bannerIcon='" + bannerIcon + '\'' +
                ", priorityBanner=" + priorityBanner +
                ", createdAt='" + createdAt + '\'' +
                ", pic='" + pic + '\'' +
                ", enable=" + enable +
                ", postNum=" + postNum +
                ", followNum=" + followNum +
                ", brief='" + brief + '\'' +
                ", isAttentionIn=" + isAttentionIn +
                ", id='" + id + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", attribute='" + attribute + '\'' +
                ", themes=" + themes +
                '\'' +
                ", adminPermissions=" + adminPermissions +
                '}';
    }
}
