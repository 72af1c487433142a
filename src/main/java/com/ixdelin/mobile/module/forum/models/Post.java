/*
 * Holds one forum post as a Serializable data object whose fields Gson fills straight from JSON by
 * field name, with @SerializedName mapping the objectId key onto id and, inside the nested board,
 * title onto boardTitle. Most accessors read or write a single field, but two getters derive their
 * value: getReplyCount falls back to replyTotalCount, and getBoardId prefers the nested board's id
 * over the flat boardId. Fields with no setter, such as voteUserCount, adminPermissions, zanCount
 * and isNotRegisterInPost, get values only from deserialization. Setters serve code that edits a
 * post after parsing, since Gson writes fields directly.
 */
package com.ixdelin.mobile.module.forum.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Post implements Serializable {

    private String admin;

    private boolean essence;

    private boolean bright;

    private User adminUser;

    private String title;

    private String describe;

    private int type;

    private String content;

    /**
     * Stays null when the JSON has no imgs key, because Gson keeps Java defaults for absent keys,
     * so callers must check it before iterating; the same holds for the other list fields.
     */
    private ArrayList<String> imgs;

    private boolean recommended;

    private boolean isBanner;

    private String bannerIcon;

    private int priorityBanner;

    private String createdAt;

    /**
     * Raw reply count as received; callers should read it through getReplyCount, which replaces a
     * 0 here with replyTotalCount.
     */
    private int replyCount;

    private int visitCount;

    private String ico;


    private boolean isAudit;


    private boolean top;

    private ArrayList<User> zans;

    private boolean isNotRegisterInPost;

    private boolean enable;

    private int audit;

    private boolean isVote;

    private int voteVisible;

    private long voteExpirationTime;

    private int voteType;

    @SerializedName("voteInfo")
    private ArrayList<VoteInfo> voteInfo;

    private int selectNumber;

    private ArrayList<Option> options;

    /**
     * Filled from the JSON key objectId, so a plain id key in the payload is not mapped here.
     */
    @SerializedName("objectId")
    private String id;

    /**
     * Flat board id, returned by getBoardId only when the nested board object is absent.
     */
    private String boardId;

    /**
     * Nested board object; when present it takes precedence over boardId and is the only source of
     * the board title.
     */
    private boardInfo board;

    private String updatedAt;

    private boolean isZan;

    private int zanCount;

    @SerializedName("themeIds")
    private ArrayList<String> themeIds;

    @SerializedName("voteUserCount")
    private int voteUserCount;

    @SerializedName("adminPermissions")
    private ArrayList<Integer> adminPermissions;

    public boolean isEssence() {
        return essence;
    }

    public void setEssence(boolean essence) {
        this.essence = essence;
    }

    public boolean isBright() {
        return bright;
    }

    public void setBright(boolean isBright) {
        this.bright = isBright;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }


    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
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


    public int getReplyCount() {

        // A zero replyCount is treated as missing: with replyCount 0 and replyTotalCount 12 this
        // returns 12, while replyCount 5 returns 5 whatever replyTotalCount holds, so a genuine
        // count of zero still yields replyTotalCount.
        return replyCount == 0 ? replyTotalCount : replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }


    public boolean isAudit() {
        return isAudit;
    }

    public void setIsAudit(boolean isAudit) {
        this.isAudit = isAudit;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public ArrayList<User> getZans() {
        return zans;
    }

    public void setZans(ArrayList<User> zans) {
        this.zans = zans;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public boolean isVote() {
        return isVote;
    }

    public void setIsVote(boolean isVote) {
        this.isVote = isVote;
    }

    public int getVoteVisible() {
        return voteVisible;
    }

    public void setVoteVisible(int voteVisible) {
        this.voteVisible = voteVisible;
    }

    public long getVoteExpirationTime() {
        return voteExpirationTime;
    }

    public void setVoteExpirationTime(long voteExpirationTime) {
        this.voteExpirationTime = voteExpirationTime;
    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public int getSelectNumber() {
        return selectNumber;
    }

    public void setSelectNumber(int selectNumber) {
        this.selectNumber = selectNumber;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBoardId() {
        // When board is non-null its objectId wins even if that id is null; only a missing board
        // object falls back to the boardId field.
        return board != null ? board.objectId : boardId;

    }

    /**
     * Changes only the fallback value, so it has no visible effect through getBoardId while a
     * nested board object is present.
     */
    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }


    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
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


    public String getBoardtitle() {
        // Dereferences board directly, so callers may use this only for posts whose JSON included
        // a board object.
        return board.boardTitle;
    }


    public ArrayList<VoteInfo> getVoteInfo() {
        return voteInfo;
    }

    public void setVoteInfo(ArrayList<VoteInfo> voteInfo) {
        this.voteInfo = voteInfo;
    }


    /**
     * Second reply count with no setter, set only by deserialization and read only as the fallback
     * in getReplyCount.
     */
    private int replyTotalCount;

    public boolean isZan() {
        return isZan;
    }

    public void setIsZan(boolean isZan) {
        this.isZan = isZan;
    }

    public ArrayList<String> getThemeIds() {
        return themeIds;
    }

    public void setThemeIds(ArrayList<String> themeIds) {
        this.themeIds = themeIds;
    }

    public int getVoteUserCount() {
        return voteUserCount;
    }

    public ArrayList<Integer> getAdminPermissions() {
        return adminPermissions;
    }


    public boolean isNotRegisterInPost() {
        return isNotRegisterInPost;
    }

    public int getZanCount() {
        return zanCount;
    }



    @Override
    public String toString() {
        // Prints the raw replyCount and boardId fields rather than the derived getter values, so
        // the output shows exactly what was parsed.
        return "Post{" +
                "admin='" + admin + '\'' +
                ", essence=" + essence +
                ", bright=" + bright +
                ", adminUser=" + adminUser +
                ", title='" + title + '\'' +
                ", describe='" + describe + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", imgs=" + imgs +
                ", recommended=" + recommended +
                ", isBanner=" + isBanner +
                ", bannerIcon='" + bannerIcon + '\'' +
                ", priorityBanner=" + priorityBanner +
                ", createdAt='" + createdAt + '\'' +
                ", replyCount=" + replyCount +
                ", visitCount=" + visitCount +
                ", ico='" + ico + '\'' +
                ", isAudit=" + isAudit +
                ", top=" + top +
                ", zans=" + zans +
                ", enable=" + enable +
                ", audit=" + audit +
                ", isVote=" + isVote +
                ", isZan=" + isZan +
                ", voteVisible=" + voteVisible +
                ", voteExpirationTime=" + voteExpirationTime +
                ", voteType=" + voteType +
                ", voteInfo=" + voteInfo +
                ", selectNumber=" + selectNumber +
                ", options=" + options +
                ", id='" + id + '\'' +
                ", boardId='" + boardId + '\'' +
                ", board=" + board +
                ", updatedAt='" + updatedAt + '\'' +
                ", themeIds=" + themeIds+"'" +
                ", adminPermissions=" + adminPermissions +
                 '}';
    }

    /**
     * Inner class matching the nested board JSON object; its fields are protected so the enclosing
     * Post reads them directly in getBoardId and getBoardtitle.
     */
    private class boardInfo implements Serializable {

        /**
         * Board id read by getBoardId in place of the outer boardId.
         */
        protected String objectId;
        @SerializedName("title")
        protected String boardTitle;
    }
}
