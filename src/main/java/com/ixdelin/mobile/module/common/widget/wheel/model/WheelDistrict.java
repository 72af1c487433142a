package com.ixdelin.mobile.module.common.widget.wheel.model;

/** A county or district (third-level region) of the local region database. */
public class WheelDistrict {
    public String id;
    public String code;
    public String name;

    public WheelDistrict() {
    }

    public WheelDistrict(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
