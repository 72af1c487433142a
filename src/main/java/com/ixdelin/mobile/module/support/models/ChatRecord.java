/*
 * Plain data holder for a support session, with getters and setters and no logic.
 */
package com.ixdelin.mobile.module.support.models;

/**
 * Opens a support session: the customer service id, the customer, the status and the customer's device.
 */
public class ChatRecord {
    private String cuServiceId;
    private String userId;
    /**
     * An int, so it reads 0 until a status is set. This code gives no values a meaning; callers
     * decide what they stand for.
     */
    private int status;
    /**
     * Null until set; nothing here builds the device details itself.
     */
    private DeviceInfo deviceInfo;

    public String getCuServiceId() {
        return cuServiceId;
    }

    public void setCuServiceId(String cuServiceId) {
        this.cuServiceId = cuServiceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
