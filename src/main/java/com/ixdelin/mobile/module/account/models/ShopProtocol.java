/*
 * Holds text fields, a deposit flag and amount, and category settings, with one field given its
 * own Gson JSON name; only the text and deposit fields have setters, while the three category
 * fields are read-only here.
 */
package com.ixdelin.mobile.module.account.models;

import com.google.gson.annotations.SerializedName;

public class ShopProtocol {

    private String description;
    /**
     * Gson reads and writes this field under the JSON key selectCategory rather than the field
     * name isSelectCategory; getSelectCategory exposes it.
     */
    @SerializedName("selectCategory")
    private boolean isSelectCategory;


    private boolean depositFlag;
    private long depositMoney;
    private String lawAlias;
    private String content;
    private int categoryNum;
    /**
     * An Integer, so it is null when never set; unboxing it into an int then throws
     * NullPointerException, unlike categoryNum, which reads 0.
     */
    private Integer categoryClass;

    public boolean getSelectCategory() {
        return isSelectCategory;
    }

    public Integer getCategoryClass() {
        return categoryClass;
    }

    public int getCategoryNum() {
        return categoryNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDepositFlag() {
        return depositFlag;
    }

    public void setDepositFlag(boolean depositFlag) {
        this.depositFlag = depositFlag;
    }

    public long getDepositMoney() {
        return depositMoney;
    }

    public void setDepositMoney(long depositMoney) {
        this.depositMoney = depositMoney;
    }

    public String getLawAlias() {
        return lawAlias;
    }

    public void setLawAlias(String lawAlias) {
        this.lawAlias = lawAlias;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
