package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A quick entry of the home page: an icon with a name that opens a link.
 */
public class Quick implements Serializable {
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
