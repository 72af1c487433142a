package com.ixdelin.mobile.module.common.widget.wheel.model;

/** A province (top-level region) of the local region database. */
public class WheelRegion {
    public String id;
    public String code;
    public String name;

    public WheelRegion() {
    }

    public WheelRegion(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
