/*
 * A product favorite: maps title, coverIcon, price, valid, expire and commentNum from JSON and
 * overrides Favor's defaults with them.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

public class FavorProduct extends Favor{
    @SerializedName("title")
    private String title;
    @SerializedName("coverIcon")
    private String pic;
    @SerializedName("price")
    private long price;
    @SerializedName("valid")
    private boolean valid;
    @SerializedName("expire")
    private boolean expire;
    @SerializedName("commentNum")
    private int commentNum;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPic() {
        return pic;
    }

    @Override
    public long getPrice() {
        return price;
    }

    /**
     * A product counts as valid only when valid is true and expire is false. For example, valid
     * true and expire true gives false.
     */
    @Override
    public boolean isValidate() {
        return valid && !expire;
    }

    public int getCommentNum() {
        return commentNum;
    }
}
