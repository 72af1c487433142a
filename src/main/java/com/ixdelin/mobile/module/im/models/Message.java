/*
 * Holds one display row of a chat as a mutable bean: media fields (image, audio with its length,
 * file with name and size), product card fields (id, mall id, title, cover, price) and sender
 * fields (speaker id, name, remark, avatar, signature), plus the time and whether the current user
 * sent it. Nothing ties the fields to type, and any field left unset stays null or 0. The only
 * conversion it does is parsing a text price into the long price field.
 */
package com.ixdelin.mobile.module.im.models;

import android.text.TextUtils;

/**
 * One row of a chat (friends, groups and customer service): a server message converted for display, or
 * a local card (type -1 product; welcome and auto-reply texts). type follows the IM media types.
 */
public class Message {
    /**
     * Picks which of the field groups below a row uses; nothing here checks that the matching
     * fields are filled for the chosen type, so readers must allow null media or product fields.
     */
    private int type;
    private String content;
    private String imageUrl;
    private String audioUrl;
    private int audioTime;
    private String fileUrl;
    private String filename;
    private long size;
    private String id;
    private String mallId;
    private String title;
    private String coverIcon;
    /**
     * Stored as a whole number; a long holds no fraction, so a text price has to be an integer to
     * reach this field.
     */
    private long price;
    private long timestamp;
    private boolean isMe;
    private String speakId;
    private String name;
    private String remarkName;
    private String avatar;
    private String signature;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * Server messages carry the price as text; an empty one counts as 0.
     */
    public void setPrice(String price) {
        // TextUtils.isEmpty is true for both null and "", so both give 0. Any other text must be a
        // plain decimal integer within long range, as "1999" gives 1999; otherwise Long.parseLong
        // throws NumberFormatException to the caller, for example for "19.99" or " 5".
        this.price = TextUtils.isEmpty(price) ? 0 : Long.parseLong(price);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    public String getSpeakId() {
        return speakId;
    }

    public void setSpeakId(String speakId) {
        this.speakId = speakId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
