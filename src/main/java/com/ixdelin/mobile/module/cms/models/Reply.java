/*
 * Holds one comment on a content item. The user's id, nickname and ico live in a private nested
 * UserInfo, which starts out empty so the constructor can write into it, and the getters read
 * through it. createdAt is stored as a date string and converted back to milliseconds on each
 * getCreatedAt call, the reverse of the constructor's conversion.
 */
package com.ixdelin.mobile.module.cms.models;

import com.google.gson.annotations.SerializedName;
import com.maxleap.utils.MLUtils;

import java.util.Date;

public class Reply {
    @SerializedName("cmsId")
    private String cmsId;
    @SerializedName("user")
    private UserInfo user = new UserInfo();
    @SerializedName("content")
    private String content;
    @SerializedName("objectId")
    private String id;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("isZan")
    private boolean isZan;
    @SerializedName("zanCount")
    private int zanCount;

    public String getCmsId() {
        return cmsId;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return MLUtils.stringToDate(createdAt).getTime();
    }

    public String getId() {
        return id;
    }

    /**
     * The constructor never sets user.id, so a Reply built by it returns null here.
     */
    public String getUserId() {
        return user.id;
    }

    public String getNickname() {
        return user.nickname;
    }

    public String getIco() {
        return user.ico;
    }

    public boolean isZan() {
        return isZan;
    }

    public int getZanCount() {
        return zanCount;
    }
    public void setIsZan(boolean isZan){
        this.isZan = isZan;
    }
    public void addZan(){
        zanCount ++;
    }
    /**
     * Stops at zero, so 1 becomes 0 and 0 stays 0. Neither counter method touches isZan, so a
     * toggle must also call setIsZan.
     */
    public void minusZan(){
        if(zanCount > 0){
            zanCount --;
        }
    }

    /**
     * createdAt is epoch milliseconds, stored in string form through MLUtils.dateToString; cmsId
     * is left unset.
     */
    public Reply(String ico, String nickname, String content, String id, long createdAt) {
        this.user.ico = ico;
        this.user.nickname = nickname;
        this.content = content;
        this.id = id;
        this.createdAt = MLUtils.dateToString(new Date(createdAt));
    }

    private class UserInfo {
        private String id;
        private String nickname;
        private String ico;
        private String signature;
        private String background;
    }
}
