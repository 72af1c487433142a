/*
 * Gson-mapped content item. Each field is filled from the JSON key in its @SerializedName,
 * including renamed keys: objectId goes into id, is_banner into isBanner and click_number into
 * clickNumber. Accessors only read or replace fields. images, type and picContent have getters
 * alone, so their values arrive only through deserialization. The inner PicItem describes the
 * entries of picContent, and the static nested Custom is a separate holder for one URL string.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cms {

    /**
     * The annotation string, not the field name, decides the mapping. Renaming the field changes
     * nothing in parsing, but changing "objectId" here stops that key from being read into id.
     */
    @SerializedName("objectId")
    private String id;
    @SerializedName("title")
    private String title;
    /**
     * No getter or setter exposes model; toString is its only reader in this class.
     */
    @SerializedName("model")
    private String model;
    @SerializedName("modelTitle")
    private String modelTitle;
    @SerializedName("home")
    private boolean home;
    @SerializedName("describe")
    private String describe;
    @SerializedName("content")
    private String content;
    @SerializedName("img")
    private String img;
    /**
     * begin and end are stored as raw longs; this class does no unit conversion and does not check
     * that begin comes before end.
     */
    @SerializedName("begin")
    private long begin;
    @SerializedName("end")
    private long end;
    @SerializedName("scope")
    private int scope;
    @SerializedName("push")
    private boolean push;
    /**
     * The field isBanner is exposed as isBanner()/setBanner, and isZan as isZan()/setZan, so
     * bean-style property names drop the is prefix.
     */
    @SerializedName("is_banner")
    private boolean isBanner;
    @SerializedName("bannerImg")
    private String bannerImg;
    @SerializedName("bannerSort")
    private int bannerSort;
    @SerializedName("key")
    private String key;
    @SerializedName("sort")
    private int sort;
    @SerializedName("click_number")
    private int clickNumber;
    @SerializedName("author")
    private String author;
    @SerializedName("valid")
    private boolean valid;
    @SerializedName("zanCount")
    private long zanCount;
    @SerializedName("replyTotalCount")
    private long replyTotalCount;
    @SerializedName("replyEnableCount")
    private long replyEnableCount;
    @SerializedName("isZan")
    private boolean isZan;
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * isPay and pay are two independent flags read from the keys "isPay" and "pay". getIsPay and
     * getPay return them separately, and setting one leaves the other unchanged.
     */
    @SerializedName("isPay")
    private boolean isPay;
    @SerializedName("pay")
    private boolean pay;
    @SerializedName("YIntegral")
    private long YIntegral;
    @SerializedName("XIntegral")
    private long XIntegral;

    @SerializedName("images")
    private ArrayList<String> images;
    @SerializedName("type")
    private int type;
    @SerializedName("picContent")
    private ArrayList<PicItem> picContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModelTitle() {
        return modelTitle;
    }

    public void setModelTitle(String modelTitle) {
        this.modelTitle = modelTitle;
    }

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * Uses the get prefix for a boolean, unlike isHome or isValid. Bean introspection still
     * accepts a get-prefixed boolean, so the property is push.
     */
    public boolean getPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setBanner(boolean banner) {
        isBanner = banner;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public int getBannerSort() {
        return bannerSort;
    }

    public void setBannerSort(int bannerSort) {
        this.bannerSort = bannerSort;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getClickNumber() {
        return clickNumber;
    }

    public void setClickNumber(int clickNumber) {
        this.clickNumber = clickNumber;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public long getZanCount() {
        return zanCount;
    }

    public void setZanCount(long zanCount) {
        this.zanCount = zanCount;
    }

    public long getReplyTotalCount() {
        return replyTotalCount;
    }

    public void setReplyTotalCount(long replyTotalCount) {
        this.replyTotalCount = replyTotalCount;
    }

    public long getReplyEnableCount() {
        return replyEnableCount;
    }

    public void setReplyEnableCount(long replyEnableCount) {
        this.replyEnableCount = replyEnableCount;
    }

    public boolean isZan() {
        return isZan;
    }

    public void setZan(boolean zan) {
        isZan = zan;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getIsPay() {
        return isPay;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    public boolean getPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public long getYIntegral() {
        return YIntegral;
    }

    public void setYIntegral(long YIntegral) {
        this.YIntegral = YIntegral;
    }

    public long getXIntegral() {
        return XIntegral;
    }

    public void setXIntegral(long XIntegral) {
        this.XIntegral = XIntegral;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public int getType() {
        return type;
    }

    public ArrayList<PicItem> getPicContent() {
        return picContent;
    }

    public static class Custom {
        private String urlStr;

        public void setUrlStr(String urlStr) {
            this.urlStr = urlStr;
        }

        public String getUrlStr() {
            return urlStr;
        }

        @Override
        public String toString() {
            return "Custom{" +
                    "urlStr='" + urlStr + '\'' +
                    '}';
        }
    }

    public class PicItem {
        @SerializedName("pic")
        private String pic;
        @SerializedName("cover")
        private boolean cover;
        @SerializedName("describe")
        private String describe;

        public boolean isCover() {
            return cover;
        }

        public String getPic() {
            return pic;
        }

        public String getDescribe() {
            return describe;
        }
    }

    @Override
    public String toString() {
        // Includes every field of Cms, model among them. picContent prints through List.toString,
        // and PicItem defines no toString, so each element shows as its class name followed by a
        // hash code.
        return "Cms{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", model='" + model + '\'' +
                ", modelTitle='" + modelTitle + '\'' +
                ", home=" + home +
                ", describe='" + describe + '\'' +
                ", content='" + content + '\'' +
                ", img='" + img + '\'' +
                ", begin=" + begin +
                ", end=" + end +
                ", scope=" + scope +
                ", push=" + push +
                ", isBanner=" + isBanner +
                ", bannerImg='" + bannerImg + '\'' +
                ", bannerSort=" + bannerSort +
                ", key='" + key + '\'' +
                ", sort=" + sort +
                ", clickNumber=" + clickNumber +
                ", author='" + author + '\'' +
                ", valid=" + valid +
                ", zanCount=" + zanCount +
                ", replyTotalCount=" + replyTotalCount +
                ", replyEnableCount=" + replyEnableCount +
                ", isZan=" + isZan +
                ", createdAt='" + createdAt + '\'' +
                ", isPay=" + isPay +
                ", pay=" + pay +
                ", YIntegral=" + YIntegral +
                ", XIntegral=" + XIntegral +
                ", images=" + images +
                ", type=" + type +
                ", picContent=" + picContent +
                '}';
    }

}
