/*
 * Holds one int, bbc_layout_style, with a getter only, so it reads 0 unless the field is filled
 * directly.
 */
package com.ixdelin.mobile.module.common.models;

public class BBCSetting {

    private int bbc_layout_style;
    public int getBbc_layout_style() {
        return bbc_layout_style;
    }
}
