package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;

/**
 * One choice of a vote post: a text, or a picture (img, the uploaded url) with a text.
 * localUrl is the picture's path on the device before it is uploaded; it is not sent.
 */
public class Option implements Serializable {

    private int number;
    private String content;
    private String img;
    private transient String localUrl;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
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

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
