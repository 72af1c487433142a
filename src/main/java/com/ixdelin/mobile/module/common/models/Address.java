/*
 * Holds one address as read from JSON, with keys set by @SerializedName on the first ten fields,
 * and builds display strings from its parts. getZoneAddress fills provinceName, cityName and
 * directionName from province, city and district when those are empty, and composes a region line
 * when zoneAddress is empty. isFromMap, getDetailAddress and getDetailAddressWithOutDoor order
 * street and building by whether the building text contains the raw zoneAddress field. getStreet
 * appends the zipcode when LocaleUtils reports language type 1.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;

import java.io.Serializable;

public class Address implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("tel")
    private String tel;
    @SerializedName("street")
    private String street;
    @SerializedName("zoneCode")
    private int zoneCode;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    @SerializedName("building")
    private String building;
    @SerializedName("streetNum")
    private String streetNum;
    @SerializedName("zoneAddress")
    private String zoneAddress;

    private String zipcode;
    private String provinceName;
    private String cityName;
    private String directionName;
    /**
     * Alternative sources for the region names; getZoneAddress copies each into provinceName,
     * cityName or directionName when that field is empty.
     */
    private String city;
    private String province;
    private String district;
    private String snippet;

    private boolean inRange;

    private boolean eleRange;

    private boolean fromMap;

    /**
     * Computed rather than read from the fromMap field: both strings are trimmed and stripped of
     * underscores and spaces, then tested for containment. Example: building "Tower_A 3" and
     * zoneAddress "TowerA" give "TowerA3", which contains "TowerA", so the result is false. A null
     * zoneAddress gives true, while an empty one gives false because every string contains the
     * empty string.
     */
    public boolean isFromMap() {
        String buildingOrEmpty = TextUtils.isEmpty(getBuilding()) ? "" : getBuilding();
        if (zoneAddress == null || !buildingOrEmpty.trim().replaceAll("_","").replaceAll(" ","").contains(zoneAddress.trim().replaceAll("_","").replaceAll(" ",""))) {
            return true;
        } else {
            return false;
        }
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDirectionName() {
        return directionName;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        // Adds the zipcode straight after the street with no separator, only when a zipcode is set
        // and the language type is 1; getOnlyStreet returns the street alone.
        if(zipcode != null && LocaleUtils.getLanguageType(CommonApplication.getInstance()) == 1){
            return street + zipcode;
        }
        return street;
    }

    /**
     * Example: street "Main Rd", building "Block 2", streetNum "5" and a null zoneAddress make
     * isFromMap true, giving "Main RdBlock 25". If the building contained the zoneAddress, the
     * result would be "Block 2Main Rd5". An empty building or streetNum adds nothing.
     */
    public String getDetailAddress() {
        String buildingOrEmpty = TextUtils.isEmpty(getBuilding()) ? "" : getBuilding();
        String streetNumOrEmpty = TextUtils.isEmpty(streetNum) ? "" : streetNum;
        if(isFromMap()){
            return getStreet() + buildingOrEmpty + streetNumOrEmpty;
        } else {
            return buildingOrEmpty + getStreet() + streetNumOrEmpty;
        }
    }

    /**
     * Same ordering test as isFromMap, written out inline, but without the street number.
     */
    public String getDetailAddressWithOutDoor() {
        String buildingOrEmpty = TextUtils.isEmpty(getBuilding()) ? "" : getBuilding();
        if (zoneAddress == null || !buildingOrEmpty.trim().replaceAll("_","").replaceAll(" ","").contains(zoneAddress.trim().replaceAll("_","").replaceAll(" ",""))) {
            return getStreet() + buildingOrEmpty;
        } else {
            return buildingOrEmpty + getStreet() ;
        }
    }

    public String getOnlyStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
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

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    /**
     * Has side effects: on every call, empty provinceName, cityName and directionName are filled
     * from province, city and district. A non-empty zoneAddress field is returned as is; otherwise
     * a region line is built each time and not stored.
     */
    public String getZoneAddress() {
        if (TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(province)) {
            provinceName = province;
        }
        if (TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(city)) {
            cityName = city;
        }
        if (TextUtils.isEmpty(directionName) && !TextUtils.isEmpty(district)) {
            directionName = district;
        }
        if (TextUtils.isEmpty(zoneAddress)) {
            String zoneAddress = "";
            if (!TextUtils.isEmpty(provinceName)) {
                zoneAddress += provinceName;
                // When the province name already contains the city name, the city is skipped; when
                // the city contains the province, the city replaces it. Example: province
                // "Guangdong", city "Shenzhen" and district "Nanshan" give
                // "GuangdongShenzhenNanshan".
                if (!TextUtils.isEmpty(cityName) && !provinceName.contains(cityName)) {
                    if (cityName.contains(provinceName)) {
                        zoneAddress = cityName + (TextUtils.isEmpty(directionName) ? "" : directionName);
                    } else {
                        zoneAddress += cityName + (TextUtils.isEmpty(directionName) ? "" : directionName);
                    }
                } else {
                    zoneAddress += (TextUtils.isEmpty(directionName) ? "" : directionName);
                }
            } else {

                // Without a province, the line is just city then district. Either may be missing,
                // so the result can be empty.
                if (!TextUtils.isEmpty(cityName)) {
                    zoneAddress += cityName;
                }
                zoneAddress += (TextUtils.isEmpty(directionName) ? "" : directionName);
            }

            // The built line is returned but not written to the field, so isFromMap and
            // getDetailAddressWithOutDoor, which read the field directly, still see it as null or
            // empty.
            return zoneAddress;
        }
        return zoneAddress;
    }

    public void setZoneAddress(String zoneAddress) {
        this.zoneAddress = zoneAddress;
    }

    @Override
    public String toString() {
        // Leaves out province, city, district and the three boolean flags.
        return "Address{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", tel='" + tel + '\'' +
                ", street='" + street + '\'' +
                ", zoneCode=" + zoneCode +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", building='" + building + '\'' +
                ", streetNum='" + streetNum + '\'' +
                ", zoneAddress='" + zoneAddress + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", provinceName='" + provinceName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", directionName='" + directionName + '\'' +
                ", snippet='" + snippet + '\'' +
                '}';
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public boolean isEleRange() {
        return eleRange;
    }

    public void setEleRange(boolean eleRange) {
        this.eleRange = eleRange;
    }
}
