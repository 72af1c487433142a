package com.ixdelin.mobile.module.account.models;

/**
 * A zone the region agent covers; the name is filled locally from the zone code.
 */
public class RegionArea {

    private int zoneCode;
    private String zoneName;

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
