/*
 * A plain serializable holder for one promotion, with a getter and a setter for each field and no
 * checks.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * One promotion shown on a shop or product: type, label, title, content and the preferential amount.
 */
public class Active implements Serializable {
    /**
     * The kind of promotion as a number; its values are not interpreted in this class.
     */
    private int type;
    private String label;
    private String title;
    private String content;
    /**
     * A whole-number amount; this class does not fix its unit.
     */
    private long preferential;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPreferential() {
        return preferential;
    }

    public void setPreferential(long preferential) {
        this.preferential = preferential;
    }
}
