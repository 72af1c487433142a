/*
 * Mutable parameter bean for an order: mall, balance and points switches, voucher, gift cards,
 * address or delivery point, pickup and delivery time windows, coordinates, shipping and presell
 * types, and a list of Item lines. Item is the per-product line and implements Parcelable, so it
 * can pass through an Android Parcel, though its Parcel form holds only some of its fields. clone
 * gives a new request with every field copied by assignment. Scalar changes on the copy stay
 * local, while the items and gift-card lists remain shared.
 */
package com.ixdelin.mobile.module.business.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer request is neither Parcelable nor Serializable; only its Item lines implement
 * Parcelable.
 */
public class ReqOrderFee {

    private String mallId;
    private boolean balanceSwitch;
    private int express;
    private boolean integralSwitch;
    /**
     * This list reference is handed to any clone as-is, so a request and its clone hold the same
     * list.
     */
    private ArrayList<Item> items;
    private String voucherId;
    private int day;
    private int time;
    private int zoneCode;
    private String addressId;
    private String deliveryPointId;
    private String deliveryPointName;
    private long pickupStartTime;
    private long pickupEndTime;
    private long deliveryStartTime;
    private long deliveryEndTime;
    /**
     * Coordinates default to 0.0 when never set, and clone copies them unchanged.
     */
    private double latitude;
    private double longitude;
    private int shippingType;
    private boolean integralShopFlag;
    /**
     * Copied by reference in clone, like items.
     */
    private List<Long> giftCardIds;
    private int presellType;
    private String pickupPhone;
    private boolean selfGetAgree;

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isSelfGetAgree() {
        return selfGetAgree;
    }

    public void setSelfGetAgree(boolean selfGetAgree) {
        this.selfGetAgree = selfGetAgree;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public List<Long> getGiftCardIds() {
        return giftCardIds;
    }

    public void setGiftCardIds(List<Long> giftCardIds) {
        this.giftCardIds = giftCardIds;
    }

    /**
     * One product line of the request. Its Parcel form holds five fields: count, customAttrKey,
     * productId, panic and groupId. The presell, master-product, special-offer and gift fields are
     * not written, so an Item rebuilt from a Parcel has them at null, 0 or false.
     */
    public static class Item implements Parcelable {

        private int count;
        private String customAttrKey;
        private int productId;
        private boolean panic;
        private int groupId;
        private String presellId;
        private int presellType;
        private boolean isMasterProduct;
        private String specialOfferId;
        private boolean gift;//是否为赠品
        private long giftId;//如果为赠品,对应赠品id,反之为空
        private int specialOfferType;

        public String getPresellId() {
            return presellId;
        }

        public void setPresellId(String presellId) {
            this.presellId = presellId;
        }

        public int getPresellType() {
            return presellType;
        }

        public void setPresellType(int presellType) {
            this.presellType = presellType;
        }

        public String getSpecialOfferId() {
            return specialOfferId;
        }

        public void setSpecialOfferId(String specialOfferId) {
            this.specialOfferId = specialOfferId;
        }

        public boolean isGift() {
            return gift;
        }

        public void setGift(boolean gift) {
            this.gift = gift;
        }

        public long getGiftId() {
            return giftId;
        }

        public void setGiftId(long giftId) {
            this.giftId = giftId;
        }

        public int getSpecialOfferType() {
            return specialOfferType;
        }

        public void setSpecialOfferType(int specialOfferType) {
            this.specialOfferType = specialOfferType;
        }

        public boolean isMasterProduct() {
            return isMasterProduct;
        }

        public void setMasterProduct(boolean masterProduct) {
            isMasterProduct = masterProduct;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getCustomAttrKey() {
            return customAttrKey;
        }

        public void setCustomAttrKey(String customAttrKey) {
            this.customAttrKey = customAttrKey;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public boolean isPanic() {
            return panic;
        }

        public void setPanic(boolean panic) {
            this.panic = panic;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        /**
         * Shows only the five fields that also travel through a Parcel.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "count=" + count +
                    ", customAttrKey='" + customAttrKey + '\'' +
                    ", productId=" + productId +
                    ", panic=" + panic +
                    ", groupId=" + groupId +
                    '}';
        }

        /**
         * Returns 0 because the Parcel form contains no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order is int, string, int, byte, int, and it must match the read order in
         * Item(Parcel) exactly. Changing one side alone shifts every later value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.count);
            dest.writeString(this.customAttrKey);
            dest.writeInt(this.productId);
            // The boolean goes out as a byte: 1 for true, 0 for false.
            dest.writeByte(this.panic ? (byte) 1 : (byte) 0);
            dest.writeInt(this.groupId);
        }

        /**
         * No-arg constructor for building a line in code, with every field at its default until
         * set.
         */
        public Item() {
        }

        /**
         * Reads the values back in the same order writeToParcel wrote them.
         */
        protected Item(Parcel in) {
            this.count = in.readInt();
            this.customAttrKey = in.readString();
            this.productId = in.readInt();
            // Any non-zero byte reads as true.
            this.panic = in.readByte() != 0;
            this.groupId = in.readInt();
        }

        /**
         * The Parcelable contract requires this static field: Android looks it up by name to
         * rebuild an Item from a Parcel and to allocate typed Item arrays.
         */
        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    public boolean isBalanceSwitch() {
        return balanceSwitch;
    }

    public void setBalanceSwitch(boolean balanceSwitch) {
        this.balanceSwitch = balanceSwitch;
    }

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public boolean isIntegralSwitch() {
        return integralSwitch;
    }

    public void setIntegralSwitch(boolean integralSwitch) {
        this.integralSwitch = integralSwitch;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getDeliveryPointId() {
        return deliveryPointId;
    }

    public void setDeliveryPointId(String deliveryPointId) {
        this.deliveryPointId = deliveryPointId;
    }

    public String getDeliveryPointName() {
        return deliveryPointName;
    }

    public void setDeliveryPointName(String deliveryPointName) {
        this.deliveryPointName = deliveryPointName;
    }

    public int getShippingType() {
        return shippingType;
    }

    public void setShippingType(int shippingType) {
        this.shippingType = shippingType;
    }

    public long getPickupStartTime() {
        return pickupStartTime;
    }

    public void setPickupStartTime(long pickupStartTime) {
        this.pickupStartTime = pickupStartTime;
    }

    public long getPickupEndTime() {
        return pickupEndTime;
    }

    public void setPickupEndTime(long pickupEndTime) {
        this.pickupEndTime = pickupEndTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Prints only the two switches, express, items, voucher, zone and address. Mall, delivery,
     * pickup, coordinate, gift-card and presell fields are omitted.
     */
    @Override
    public String toString() {
        return "ReqOrderFee{" +
                "balanceSwitch=" + balanceSwitch +
                ", express=" + express +
                ", integralSwitch=" + integralSwitch +
                ", items=" + items +
                ", voucherId='" + voucherId + '\'' +
                ", zoneCode=" + zoneCode +
                ", addressId=" + addressId +
                '}';
    }


    /**
     * Builds a fresh request through setters instead of calling Object.clone, so no Cloneable
     * check runs and no CloneNotSupportedException can occur. It copies all 24 fields. A field
     * added to the class must also be added here, or the copy leaves it at its default.
     */
    @Override
    public ReqOrderFee clone() {
        ReqOrderFee orderFee = new ReqOrderFee();
        orderFee.setBalanceSwitch(this.balanceSwitch);
        orderFee.setExpress(this.express);
        orderFee.setIntegralSwitch(this.integralSwitch);
        // Assigns the same list object, not a copy. Adding or removing an Item through either
        // request is seen by the other, and so is editing an Item inside it.
        orderFee.setItems(this.items);
        orderFee.setVoucherId(this.voucherId);
        orderFee.setZoneCode(this.zoneCode);
        orderFee.setAddressId(this.addressId);
        orderFee.setLatitude(this.latitude);
        orderFee.setLongitude(this.longitude);
        orderFee.setDeliveryPointId(this.deliveryPointId);
        orderFee.setDeliveryPointName(this.deliveryPointName);
        orderFee.setDeliveryEndTime(this.deliveryEndTime);
        orderFee.setDeliveryStartTime(this.deliveryStartTime);
        orderFee.setPickupEndTime(this.pickupEndTime);
        orderFee.setPickupStartTime(this.pickupStartTime);
        orderFee.setShippingType(this.shippingType);
        orderFee.setIntegralShopFlag(this.integralShopFlag);
        // Shares the gift-card id list the same way as items, so replace it on the copy rather
        // than editing it in place if the source must stay unchanged.
        orderFee.setGiftCardIds(this.giftCardIds);
        orderFee.setPresellType(this.presellType);
        orderFee.setMallId(this.mallId);
        orderFee.setDay(this.day);
        orderFee.setTime(this.time);
        orderFee.setPickupPhone(this.pickupPhone);
        // Copies the last field; every copied field is a primitive, a String or a shared list
        // reference.
        orderFee.setSelfGetAgree(this.selfGetAgree);
        return orderFee;
    }

    public int getPresellType() {
        return presellType;
    }

    public void setPresellType(int presellType) {
        this.presellType = presellType;
    }

    public boolean isIntegralShopFlag() {
        return integralShopFlag;
    }

    public void setIntegralShopFlag(boolean integralShopFlag) {
        this.integralShopFlag = integralShopFlag;
    }

    public long getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(long deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    public long getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(long deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }
}
