package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * One audio or video part of a chapter.
 */
public class MediaContent implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
