package com.ixdelin.mobile.module.cms.models;

/**
 * A banner of the article pages. bannerTypes tells what a tap opens: 1 a category, 2 an article,
 * 3 a custom link; the matching one of category, article and custom holds the target.
 */
public class CmsBanner {

    private String id;
    private String bannerName;
    private String bannerImg;
    private int sort;
    private int bannerTypes;
    private Category category;
    private Article article;
    private Custom custom;

    public String getId() {
        return id;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public int getSort() {
        return sort;
    }

    public int getBannerTypes() {
        return bannerTypes;
    }

    public Category getCategory() {
        return category;
    }

    public Article getArticle() {
        return article;
    }

    public Custom getCustom() {
        return custom;
    }

    @Override
    public String toString() {
        return "CmsBanner{" +
                "bannerName='" + bannerName + '\'' +
                ", sort=" + sort +
                ", bannerTypes=" + bannerTypes +
                '}';
    }

    public static class Category {
        public String id;
        public String categoryName;
        // "1": open as a first-level category, "2": as a secondary one
        public String jump;
    }

    public static class Article {
        public String id;
    }

    public static class Custom {
        public String urlStr;
    }
}
