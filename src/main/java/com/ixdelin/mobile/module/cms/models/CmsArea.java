package com.ixdelin.mobile.module.cms.models;

import java.util.List;

/**
 * A home page area with the articles recommended to it.
 */
public class CmsArea {

    private String id;
    private String name;
    private List<Cms> articles;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Cms> getArticles() {
        return articles;
    }
}
