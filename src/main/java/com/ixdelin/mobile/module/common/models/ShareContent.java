/*
 * Carries the data for one share action: a Builder collects title, text, image sources, link, mini
 * program path, price and flags, and build() hands itself to the constructor, which copies every
 * builder field once. After that, only setShareUrl can change the object. getDesc shortens long
 * descriptions when read. The QR code bitmap is kept out of Java serialization.
 */
package com.ixdelin.mobile.module.common.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

public class ShareContent implements Serializable {

    private String title;
    private String desc;
    private String picUrl;
    /**
     * imageRes, imagePath and picUrl are three separate image sources; this class never picks
     * between them, so callers decide which one to set and read.
     */
    private int imageRes;
    private String imagePath;
    private String shareUrl;
    private boolean circleShare;
    private boolean copyToShare;
    private String circleShareId;
    private String miniProgramPath;
    private int circleShareType;
    private double earning; // 赚取的金额
    private boolean shareImage;
    private long price;
    private int integral;

    private boolean shareMember;
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy holds null here;
     * readers must handle a missing QR code after the object has been serialized and restored.
     */
    private transient Bitmap shareQrCode;

    /**
     * Copies each Builder field as it stands at call time; any field never set arrives as null, 0,
     * 0.0 or false, and later changes to the builder do not reach this object.
     */
    public ShareContent(Builder builder) {
        title = builder.title;
        desc = builder.desc;
        picUrl = builder.picUrl;
        shareUrl = builder.shareUrl;
        circleShare = builder.circleShare;
        copyToShare = builder.copyToShare;
        circleShareType = builder.circleShareType;
        circleShareId = builder.circleShareId;
        miniProgramPath = builder.miniProgramPath;
        imageRes = builder.imageRes;
        imagePath = builder.imagePath;
        earning = builder.earning;
        shareImage = builder.shareImage;
        price = builder.price;
        integral = builder.integral;
        shareMember = builder.shareMember;
        shareQrCode = builder.shareQrCode;
    }

    public boolean isCircleShare() {
        return circleShare;
    }

    public boolean isCopyToShare() {
        return copyToShare;
    }

    public String getDesc() {
        // Descriptions longer than 100 chars are cut to the first 100 and an ellipsis is appended,
        // giving 101 chars: a 150-char desc returns chars 0 to 99 plus "…". Null, empty or
        // descriptions of up to 100 chars pass through unchanged.
        if (!TextUtils.isEmpty(desc) && (desc.length() > 100)) {
            return desc.substring(0, 100).concat("…");
        } else {
            return desc;
        }
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * The only setter on the built object, so the link can be replaced after build() while every
     * other field stays as built.
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCircleShareId() {
        return circleShareId;
    }

    public int getCircleShareType() {
        return circleShareType;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public double getEarning() {
        return earning;
    }

    public boolean isShareImage() {
        return shareImage;
    }

    public long getPrice() {
        return price;
    }

    public int getIntegral() {
        return integral;
    }

    public boolean isShareMember() {
        return shareMember;
    }

    public Bitmap getShareQrCode() {
        return shareQrCode;
    }

    /**
     * Fluent builder: each setter stores its value and returns this, so calls chain in any order
     * and a repeated call overwrites the earlier value.
     */
    public static class Builder {
        private String title;

        private String desc;

        private String picUrl;

        private int imageRes;

        private String imagePath;

        private String shareUrl;

        private boolean circleShare;

        private boolean copyToShare;

        private String circleShareId;

        private String miniProgramPath;

        private int circleShareType;

        private double earning;

        private boolean shareImage;

        private long price;

        private int integral;

        private boolean shareMember;
        private Bitmap shareQrCode;

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder desc(String val) {
            desc = val;
            return this;
        }

        public Builder picUrl(String val) {
            picUrl = val;
            return this;
        }

        public Builder imageRes(int val) {
            imageRes = val;
            return this;
        }

        public Builder imagePath(String val) {
            imagePath = val;
            return this;
        }

        public Builder shareUrl(String val) {
            shareUrl = val;
            return this;
        }

        public Builder circleShare(boolean val) {
            circleShare = val;
            return this;
        }

        public Builder copyToShare(boolean val) {
            copyToShare = val;
            return this;
        }

        public Builder circleShareType(int val) {
            circleShareType = val;
            return this;
        }

        public Builder circleShareId(String val) {
            circleShareId = val;
            return this;
        }

        public Builder miniProgramPath(String val) {
            miniProgramPath = val;
            return this;
        }

        public Builder earning(double val) {
            earning = val;
            return this;
        }

        public Builder shareImage(boolean val) {
            this.shareImage = val;
            return this;
        }

        public Builder price(long val) {
            price = val;
            return this;
        }

        public Builder integral(int val) {
            this.integral = val;
            return this;
        }

        public Builder shareMember(boolean val) {
            this.shareMember = val;
            return this;
        }

        public Builder shareQrCode(Bitmap val) {
            this.shareQrCode = val;
            return this;
        }

        /**
         * Each call creates a new ShareContent from the current builder state, so one builder can
         * produce several independent objects.
         */
        public ShareContent build() {
            return new ShareContent(this);
        }
    }
}
