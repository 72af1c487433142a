/*
 * Holds the product data a chat card is built from: id, type, cover, title, price and mall id,
 * each with a getter and a setter.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * The product a customer-service chat is opened about; the chat sends it as a product card.
 */
public class SupportProduct {

    private String id;
    private int type;
    private String cover;
    private String title;
    private long price;
    private String mallId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    /**
     * The only constructor takes the id, so there is no no-argument constructor; type and price
     * start at 0 and the other strings at null until their setters run.
     */
    public SupportProduct(String id) {
        this.id = id;
    }
}
