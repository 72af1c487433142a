package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A member level, as listed in the level limits of products and reservations.
 */
public class Level implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
