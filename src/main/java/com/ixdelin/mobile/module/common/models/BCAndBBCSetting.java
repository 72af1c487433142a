/*
 * Holds four int layout style values, two labelled bbc and two labelled b2c, each split into a
 * category value and a third-category value. Getters and setters only store and return them, and
 * unset values read as 0. How each number maps to a layout is not decided here.
 */
package com.ixdelin.mobile.module.common.models;

public class BCAndBBCSetting {
    private int bbc_category_layout_style;
    private int bbc_third_category_layout_style;
    private int b2c_category_layout_style;
    private int b2c_third_category_layout_style;

    public int getBbc_category_layout_style() {
        return bbc_category_layout_style;
    }

    public void setBbc_category_layout_style(int bbc_category_layout_style) {
        this.bbc_category_layout_style = bbc_category_layout_style;
    }

    public int getBbc_third_category_layout_style() {
        return bbc_third_category_layout_style;
    }

    public void setBbc_third_category_layout_style(int bbc_third_category_layout_style) {
        this.bbc_third_category_layout_style = bbc_third_category_layout_style;
    }

    public int getB2c_category_layout_style() {
        return b2c_category_layout_style;
    }

    public void setB2c_category_layout_style(int b2c_category_layout_style) {
        this.b2c_category_layout_style = b2c_category_layout_style;
    }

    public int getB2c_third_category_layout_style() {
        return b2c_third_category_layout_style;
    }

    public void setB2c_third_category_layout_style(int b2c_third_category_layout_style) {
        this.b2c_third_category_layout_style = b2c_third_category_layout_style;
    }
}
