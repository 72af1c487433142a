/*
 * An area whose items are CMS articles; Gson reads the list from the JSON key "items" or,
 * alternatively, "articles", so either payload shape fills `articles`.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.cms.models.Cms;

import java.util.List;

public class ArticleArea extends Area {

    @SerializedName(value = "items", alternate = {"articles"})
    private List<Cms> articles;

    public List<Cms> getArticles() {
        return articles;
    }

    public void setArticles(List<Cms> articles) {
        this.articles = articles;
    }
}
