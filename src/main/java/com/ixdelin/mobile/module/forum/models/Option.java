package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;

/**
 * One choice of a vote post: a text, or a picture with a text.
 */
public class Option implements Serializable {

    private int number;
    private String content;
    private String pic;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
