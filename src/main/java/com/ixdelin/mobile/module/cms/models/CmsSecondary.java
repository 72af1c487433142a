package com.ixdelin.mobile.module.cms.models;

/**
 * The secondary category an article belongs to.
 */
public class CmsSecondary {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
