package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * One entry of a home channel area.
 */
public class ChannelData implements Serializable {
    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
