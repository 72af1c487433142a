/*
 * Describes one product specification: the chosen attribute values, their matching index keys, and
 * price, stock, barcode, image, points and presale figures. addAttr builds the values and keys in
 * parallel. equals treats two specifications as the same when either their joined keys or their
 * joined values match, and it logs each joined string along the way.
 */
package com.ixdelin.mobile.module.common.models;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;

public class ProductAttrs implements java.io.Serializable {
    private ArrayList<String> attrs;//[红色,小号]  json数组中的value值
    private ArrayList<String> ids;// [1,0] 属性对应的索引 有几个属性 ids 就有几项
    private long price;//价格 单位：分
    private int stock;//库存
    private String barcode;//商品编码
    private String image;//图片url
    private int integralShopPrice;//积分兑换实际价格(多规格或单规格)
    private int integralShopAmount;//积分兑换数量(多规格或单规格)
    private long presellPrice;


    /**
     * Both lists start empty rather than null, so addAttr and equals can use them at once on a
     * fresh instance.
     */
    public ProductAttrs() {
        attrs = new ArrayList<>();
        ids = new ArrayList<>();
    }

    public long getPresellPrice() {
        return presellPrice;
    }

    public void setPresellPrice(long presellPrice) {
        this.presellPrice = presellPrice;
    }

    /**
     * Appends to both lists in one call, keeping attrs.get(i) paired with ids.get(i). setAttrs and
     * setIds each replace only one list and can leave the sizes unequal.
     */
    public void addAttr(String attr, String keys) {
        attrs.add(attr);
        ids.add(keys);
    }

    public int getIntegralShopPrice() {
        return integralShopPrice;
    }

    public void setIntegralShopPrice(int integralShopPrice) {
        this.integralShopPrice = integralShopPrice;
    }

    public int getIntegralShopAmount() {
        return integralShopAmount;
    }

    public void setIntegralShopAmount(int integralShopAmount) {
        this.integralShopAmount = integralShopAmount;
    }

    public ArrayList<String> getAttrs() {
        return attrs;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public void setAttrs(ArrayList<String> attrs) {
        this.attrs = attrs;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setIds(ArrayList<String> possible) {
        this.ids = possible;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        // instanceof is already false for null. Any subclass instance passes this check.
        if (obj == null || !(obj instanceof ProductAttrs))
            return false;

        // Joins the keys with a comma before each one, so ids ["1","0"] gives ",1,0". Empty ids
        // give "", which also matches another instance whose ids are null or empty.
        String keys = "";
        for(int i = 0; i < this.ids.size(); i++) {
            keys += "," + this.ids.get(i);
        }
        ToastUtils2.logDebug("equals keys : " + keys);

        String oKeys = "";
        ProductAttrs other = (ProductAttrs) obj;
        if (other.getIds() != null) {
            for(int i = 0; i < other.getIds().size(); i++) {
                oKeys += "," + other.getIds().get(i);
            }
        }

        ToastUtils2.logDebug("equals oKeys : " + oKeys);

        // A key match returns true without comparing attrs, price or stock.
        if(keys.equals(oKeys))
            return true;

        // Reached only when the keys differ. Values are joined the same way, so ["red","small"]
        // gives ",red,small", and a match on values alone still counts as equal.
        String attr = "";
        for(int i = 0; i < this.attrs.size(); i++) {
            attr += "," + this.attrs.get(i);
        }

        ToastUtils2.logDebug("equals attr : " + attr);

        String oAttr = "";
        if (other.getAttrs() != null) {
            for(int i = 0; i < other.getAttrs().size(); i++) {
                oAttr += "," + other.getAttrs().get(i);
            }
        }

        ToastUtils2.logDebug("equals oAttr : " + oAttr);

        if(attr.equals(oAttr))
            return true;
        else
            return false;
    }

    /**
     * Leaves out integralShopPrice, integralShopAmount and presellPrice.
     */
    @Override
    public String toString() {
        return "ProductAttrs{" +
                "attrs=" + attrs +
                ", ids=" + ids +
                ", price=" + price +
                ", stock=" + stock +
                ", barcode='" + barcode + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
