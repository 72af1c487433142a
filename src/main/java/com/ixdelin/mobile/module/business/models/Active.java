package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * One promotion shown on a shop or product: type, label, title, content and the preferential amount.
 */
public class Active implements Serializable {
    private int type;
    private String label;
    private String title;
    private String content;
    private Number preferential;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Number getPreferential() {
        return preferential;
    }
}
