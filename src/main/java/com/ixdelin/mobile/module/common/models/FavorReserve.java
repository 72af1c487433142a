/*
 * A reservation favorite: maps name, subTitle, pic, deposit and status from JSON onto Favor's
 * display methods.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

public class FavorReserve extends Favor{
    /**
     * The JSON key "status" lands in an int named valid, and isValidate treats only the value 1 as
     * valid. 0, 2 or any other number counts as not valid.
     */
    @SerializedName("status")
    private int valid;
    @SerializedName("name")
    private String title;
    @SerializedName("subTitle")
    private String subTitle;
    @SerializedName("pic")
    private String pic;
    @SerializedName("deposit")
    private int price;

    @Override
    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String getPic() {
        return pic;
    }

    /**
     * deposit is stored as an int and widened to long to match Favor's signature.
     */
    @Override
    public long getPrice() {
        return price;
    }

    @Override
    public boolean isValidate() {
        return valid == 1;
    }
}
