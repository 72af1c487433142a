/*
 * Plain data holder with public fields and no methods, grouping one order's mall, delivery point,
 * product, price, count and custom attribute values; callers read and write the fields directly.
 */
package com.ixdelin.mobile.module.business.models;

public class CommunityTeamOrder{
    public String mallId;
    public String mallName;

     public String deliveryPointId;
    public String deliveryPointName;
    public String deliveryPointAddress;


    public long productId;
    public String productIcon;
    public String productTitle;
    public long price;
    public int count;

    public String customAttrKey;
    public String customAttrInfo;
}
