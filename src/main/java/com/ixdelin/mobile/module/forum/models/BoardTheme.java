package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;

/**
 * A theme (sub-topic) of a board; posts can be filed under themes.
 */
public class BoardTheme implements Serializable {

    private String objectId;
    private String title;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }
}
