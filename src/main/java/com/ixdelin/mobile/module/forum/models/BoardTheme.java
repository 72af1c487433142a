package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;

/**
 * A theme (sub-topic) of a board; posts can be filed under themes.
 */
public class BoardTheme implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
