package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A service term shown on the product page.
 */
public class TermsInfo implements Serializable {
    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
