/*
 * Holds a paged product result and a paged category result, each under its own JSON key.
 * `convertToBannerList` merges both into one priority-ordered banner list. Products map their
 * title and id; categories also carry `parent`, `seq`, flag and secondary-count values.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BannerResponse {

    @SerializedName("products")
    private MaxResponse<Product> products;

    @SerializedName("categories")
    private MaxResponse<ProductType> categories;

    public MaxResponse<Product> getProducts() {
        return products;
    }

    public void setProducts(MaxResponse<Product> products) {
        this.products = products;
    }

    public MaxResponse<ProductType> getCategories() {
        return categories;
    }

    public void setCategories(MaxResponse<ProductType> categories) {
        this.categories = categories;
    }

    @Override
    public String toString() {
        return "BannerResponse{" +
                "products=" + products +
                ", categories=" + categories +
                '}';
    }

    /**
     * Both `products` and `categories` must be set with non-null result lists, since each is
     * iterated directly; entries are added products first, then categories.
     */
    public ArrayList<Banner> convertToBannerList() {
        ArrayList<Banner> banners = new ArrayList<>();
        for (Product p : products.getResults()) {
            Banner b = new Banner();
            b.setId(p.getId());
            b.setPriority(p.getPriorityBanner());
            b.setUrl(p.getBannerIcon());
            b.setIsProduct(true);
            b.setTitle(p.getTitle());
            banners.add(b);
        }
        for (ProductType pt : categories.getResults()) {
            Banner b = new Banner();
            // Category ids are ints and are turned into strings to fit `Banner.id`.
            b.setId(pt.getId() + "");
            b.setPriority(pt.getPriorityBanner());
            b.setUrl(pt.getBannerIcon());
            b.setIsProduct(false);
            b.setTitle(pt.getName());
            b.setParent(pt.getParent());
            b.setSeq(pt.getSeq());
            b.setRecommend(pt.isRecommend());
            b.setAllCategory(pt.isAllCategory());
            b.setSecondCount(pt.getSecondaryCount());
            banners.add(b);
        }
        // Ascending by priority, e.g. 1 before 5; `Collections.sort` is stable, so banners with
        // equal priority keep products ahead of categories.
        Collections.sort(banners, new Comparator<Banner>() {
            @Override
            public int compare(Banner o1, Banner o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });

        return banners;
    }
}
