package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * Hot search words and whether they are shown.
 */
public class SearchHotKey implements Serializable {
    private boolean hotSwitch;
    private List<String> hotWords;

    public boolean isHotSwitch() {
        return hotSwitch;
    }

    public List<String> getHotWords() {
        return hotWords;
    }
}
