/*
 * Holds a street region's id, code and name; toString returns the name, so anything that displays
 * it via toString shows the name.
 */
package com.ixdelin.mobile.module.common.widget.wheel.model;

/** A street (fourth-level region). */
public class Street {
    public String id;
    public String code;
    public String name;

    public Street() {
    }

    public Street(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
