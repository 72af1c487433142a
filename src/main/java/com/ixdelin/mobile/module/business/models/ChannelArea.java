/*
 * An area whose items are channel entries; Gson fills `dataList` from the JSON key "items" or,
 * alternatively, "channels".
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelArea extends Area {

    @SerializedName(value = "items", alternate = {"channels"})
    private List<ChannelData> dataList;

    public List<ChannelData> getDataList() {
        return dataList;
    }

    public void setDataList(List<ChannelData> dataList) {
        this.dataList = dataList;
    }
}
