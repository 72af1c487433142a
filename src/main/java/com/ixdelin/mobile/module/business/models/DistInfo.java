/*
 * Serializable value object for one delivery, holding addresses, phone numbers and
 * latitude/longitude pairs for the mall, the receiver, the shipper and a delivery point, plus an
 * expected delivery time, a server time string and an alias. Apart from getDeliveryPointAddress,
 * which cleans its text on every read, each accessor hands the stored field straight back or
 * overwrites it. Every field is a String, double or int, so the whole object can go through Java
 * serialization without extra work.
 */
package com.ixdelin.mobile.module.business.models;

import android.text.TextUtils;

import java.io.Serializable;

public class DistInfo implements Serializable{
    private String mallAddress;
    private String mallImage;
    private String mallPhone;

    /**
     * Coordinates are primitive doubles, so a pair that was never set reads as 0.0, 0.0. Code
     * using these values cannot tell a missing position from one at that point, and the same holds
     * for the receiver, shipper and delivery point pairs.
     */
    private double mallLatitude;
    private double mallLongitude;

    private String receiverAddress;
    private String receiverPhone;

    private double receiverLatitude;
    private double receiverLongitude;

    /**
     * Primitive int, so it reads 0 until set; this class does not fix its unit.
     */
    private int expectedDeliveryTime;

    private String shipperName;
    private String shipperPhone;

    private double shipperLatitude;
    private double shipperLongitude;
    private String shipperIcon;

    private String deliveryPointAddress;
    private String deliveryPointId;
    private String deliveryPointName;
    private double deliveryPointLatitude;
    private double deliveryPointLongitude;
    private String deliveryPointServerTime;
    private String expressAlias;

    public int getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public void setExpectedDeliveryTime(int expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }

    public String getMallAddress() {
        return mallAddress;
    }

    public void setMallAddress(String mallAddress) {
        this.mallAddress = mallAddress;
    }

    public String getMallImage() {
        return mallImage;
    }

    public void setMallImage(String mallImage) {
        this.mallImage = mallImage;
    }

    public double getMallLatitude() {
        return mallLatitude;
    }

    public void setMallLatitude(double mallLatitude) {
        this.mallLatitude = mallLatitude;
    }

    public double getMallLongitude() {
        return mallLongitude;
    }

    public void setMallLongitude(double mallLongitude) {
        this.mallLongitude = mallLongitude;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public double getReceiverLatitude() {
        return receiverLatitude;
    }

    public void setReceiverLatitude(double receiverLatitude) {
        this.receiverLatitude = receiverLatitude;
    }

    public double getReceiverLongitude() {
        return receiverLongitude;
    }

    public void setReceiverLongitude(double receiverLongitude) {
        this.receiverLongitude = receiverLongitude;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public double getShipperLatitude() {
        return shipperLatitude;
    }

    public void setShipperLatitude(double shipperLatitude) {
        this.shipperLatitude = shipperLatitude;
    }

    public double getShipperLongitude() {
        return shipperLongitude;
    }

    public void setShipperLongitude(double shipperLongitude) {
        this.shipperLongitude = shipperLongitude;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public String getShipperPhone() {
        return shipperPhone;
    }

    public void setShipperPhone(String shipperPhone) {
        this.shipperPhone = shipperPhone;
    }

    public String getMallPhone() {
        return mallPhone;
    }

    public String getDeliveryPointAddress() {
        // Returns an empty string for null or empty input, so callers never get null. Otherwise it
        // first deletes every "_0" and then every remaining underscore; the order matters, since
        // removing "_" first would leave the zero behind. Example: "North_0Gate_5" becomes
        // "NorthGate_5" after the first pass and "NorthGate5" after the second. replaceAll takes
        // regular expressions, but neither pattern has special characters, so both match
        // literally. The stored field itself is never changed.
        return TextUtils.isEmpty(deliveryPointAddress) ? "" : deliveryPointAddress.replaceAll("_0","").replaceAll("_","");
    }

    public void setDeliveryPointAddress(String deliveryPointAddress) {
        this.deliveryPointAddress = deliveryPointAddress;
    }

    public String getDeliveryPointId() {
        return deliveryPointId;
    }

    public void setDeliveryPointId(String deliveryPointId) {
        this.deliveryPointId = deliveryPointId;
    }

    public double getDeliveryPointLatitude() {
        return deliveryPointLatitude;
    }

    public void setDeliveryPointLatitude(double deliveryPointLatitude) {
        this.deliveryPointLatitude = deliveryPointLatitude;
    }

    public double getDeliveryPointLongitude() {
        return deliveryPointLongitude;
    }

    public void setDeliveryPointLongitude(double deliveryPointLongitude) {
        this.deliveryPointLongitude = deliveryPointLongitude;
    }

    public String getDeliveryPointName() {
        return deliveryPointName;
    }

    public void setDeliveryPointName(String deliveryPointName) {
        this.deliveryPointName = deliveryPointName;
    }

    public String getDeliveryPointServerTime() {
        return deliveryPointServerTime;
    }

    public void setDeliveryPointServerTime(String deliveryPointServerTime) {
        this.deliveryPointServerTime = deliveryPointServerTime;
    }

    public void setMallPhone(String mallPhone) {
        this.mallPhone = mallPhone;
    }

    public String getExpressAlias() {
        return expressAlias;
    }

    public void setExpressAlias(String expressAlias) {
        this.expressAlias = expressAlias;
    }

    /**
     * shipperIcon has this getter but no setter, so within this class the field is only filled by
     * code that writes fields directly, such as a reflection-based deserializer; otherwise it
     * stays null.
     */
    public String getShipperIcon() {
        return shipperIcon;
    }
}
