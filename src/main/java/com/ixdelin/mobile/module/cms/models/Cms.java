/*
 * Holds one content item, along with its nested picture and URL types, as Gson fills it from JSON.
 * Fields with @SerializedName are read from the named key, and the unannotated fields are read
 * from keys equal to their field names under Gson's default policy. Most fields pair a getter with
 * a setter that stores the value as given. images, type, picContent and isEnshrine have getters
 * only, so outside the class only reflection, as Gson uses, can fill them. isHideBaseNumber is the
 * one accessor that derives its result, turning a nullable integer into a flag, and toString
 * prints a fixed subset of the fields.
 */
package com.ixdelin.mobile.module.cms.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cms {
    /**
     * The JSON key objectId differs from the field name id, so this annotation alone links them;
     * removing it would make Gson look for a key named id instead.
     */
    @SerializedName("objectId")
    private String id;
    @SerializedName("title")
    private String title;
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
     * begin and end are plain long values stored as given; this class neither compares them nor
     * checks them against serviceTime.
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
     * The key is_banner is spelled differently from the field isBanner, so without this annotation
     * Gson would look for a key named isBanner. The accessors are isBanner and setBanner.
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
    /**
     * This is the same case as is_banner: the underscore key click_number reaches clickNumber only
     * through this annotation.
     */
    @SerializedName("click_number")
    private int clickNumber;
    @SerializedName("author")
    private String author;
    @SerializedName("valid")
    private boolean valid;
    /**
     * The zan and reply counts are kept as long here, while Reply keeps its own zanCount as an
     * int.
     */
    @SerializedName("zanCount")
    private long zanCount;
    @SerializedName("replyTotalCount")
    private long replyTotalCount;
    @SerializedName("replyEnableCount")
    private long replyEnableCount;
    @SerializedName("isZan")
    private boolean isZan;
    @SerializedName("isEnshrine")
    private boolean isEnshrine;
    /**
     * Kept as the raw string from the JSON; unlike Reply, this class does not turn createdAt into
     * milliseconds.
     */
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * isPay and pay are two separate keys, fields and accessors (getIsPay and getPay), and nothing
     * in this class relates one to the other.
     */
    @SerializedName("isPay")
    private boolean isPay;
    @SerializedName("pay")
    private boolean pay;
    @SerializedName("YIntegral")
    private long YIntegral;
    @SerializedName("XIntegral")
    private long XIntegral;
    /**
     * This field has no initializer, so images, picContent and the other object fields stay null
     * when their key is missing from the JSON.
     */
    @SerializedName("images")
    private ArrayList<String> images;
    @SerializedName("type")
    private int type;
    @SerializedName("picContent")
    private ArrayList<PicItem> picContent;
    /**
     * Has no annotation, so it matches a key named cmsSecondary; setCmsSecondary can also attach
     * one after parsing.
     */
    private CmsSecondary cmsSecondary;
    @SerializedName("supportCommentAudit")
    private boolean supportCommentAudit;
    /**
     * serviceTime, expirationTime, hideBaseNumber and the browse fields below have no annotation
     * either, and each matches a key of the same name.
     */
    private long serviceTime;
    private long expirationTime;
    //  1 表示隐藏基数
    private Integer hideBaseNumber;
    //    是否开启浏览赠送积分
    private boolean browseGainIntegralSwitch;
    //    浏览赠送积分数量
    private int browseGainIntegralNum;
    //    最少浏览时间
    private int leastBrowseDuration;
    //    是否支持评论
    @SerializedName("supportComment")
    private boolean supportComment;

    /**
     * Returns true only when hideBaseNumber is present and equal to 1; a missing value (null) or
     * any other number gives false. The null check must come first, because comparing a null
     * Integer with 1 unboxes it and would throw NullPointerException.
     */
    public boolean isHideBaseNumber() {
        return hideBaseNumber != null && hideBaseNumber == 1;
    }

    public boolean isBrowseGainIntegralSwitch() {
        return browseGainIntegralSwitch;
    }

    public void setBrowseGainIntegralSwitch(boolean browseGainIntegralSwitch) {
        this.browseGainIntegralSwitch = browseGainIntegralSwitch;
    }

    public int getBrowseGainIntegralNum() {
        return browseGainIntegralNum;
    }

    public void setBrowseGainIntegralNum(int browseGainIntegralNum) {
        this.browseGainIntegralNum = browseGainIntegralNum;
    }

    public int getLeastBrowseDuration() {
        return leastBrowseDuration;
    }

    public void setLeastBrowseDuration(int leastBrowseDuration) {
        this.leastBrowseDuration = leastBrowseDuration;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public long getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
    }

    public boolean isSupportCommentAudit() {
        return supportCommentAudit;
    }

    public void setSupportCommentAudit(boolean supportCommentAudit) {
        this.supportCommentAudit = supportCommentAudit;
    }

    public boolean isSupportComment() {
        return supportComment;
    }

    public void setSupportComment(boolean supportComment) {
        this.supportComment = supportComment;
    }

    public CmsSecondary getCmsSecondary() {
        return cmsSecondary;
    }

    public void setCmsSecondary(CmsSecondary cmsSecondary) {
        this.cmsSecondary = cmsSecondary;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * Backing field for isTop and setTop, declared after them; it is unannotated, so it matches
     * the key top.
     */
    private boolean top;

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

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this object; there
     * is no setter to replace it.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public int getType() {
        return type;
    }

    /**
     * Also returns the stored list rather than a copy. Inside Cms.toString each PicItem prints in
     * Object's default form, since PicItem defines no toString.
     */
    public ArrayList<PicItem> getPicContent() {
        return picContent;
    }

    /**
     * Read-only: with no setter, only the isEnshrine key read during parsing sets this value.
     */
    public boolean isEnshrine() {
        return isEnshrine;
    }

    /**
     * Prints the fields from id through cmsSecondary in declaration order, skipping isEnshrine;
     * every field declared after cmsSecondary, top among them, is not included.
     */
    @Override
    public String toString() {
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
                ", cmsSecondary=" + cmsSecondary +
                '}';
    }

    public static class Custom {
        private String urlStr;

        public String getUrlStr() {
            return urlStr;
        }

        public void setUrlStr(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        public String toString() {
            return "Custom{" +
                    "urlStr='" + urlStr + '\'' +
                    '}';
        }
    }

    /**
     * One entry of picContent: a picture string, its describe text and a cover flag, each read
     * from the key of the same name. Its getters and setters only read and store these values.
     */
    public static class PicItem {
        @SerializedName("cover")
        private boolean cover;
        @SerializedName("pic")
        private String pic;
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

        public void setCover(boolean cover) {
            this.cover = cover;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }
}
