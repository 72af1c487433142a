package com.ixdelin.mobile.module.reverse.model;

/**
 * A sort choice of the category list: its label and the sort type it stands for.
 */
public class ReserveSortBean {
    private String name;
    private int type;

    public ReserveSortBean(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
