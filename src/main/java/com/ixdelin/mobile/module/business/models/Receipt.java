package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * Invoice settings of a shop: whether to show it and the content choices.
 */
public class Receipt implements Serializable {
    private int show;
    private List<String> list;

    public int getShow() {
        return show;
    }

    public List<String> getList() {
        return list;
    }
}
