package com.ixdelin.mobile.module.common.widget.wheel.model;

/** A city (second-level region) of the local region database. */
public class District {
    public String id;
    public String code;
    public String name;

    public District() {
    }

    public District(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
