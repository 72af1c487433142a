/*
 * Plain bean of ten String fields with getters and setters and no logic. Every field stays null
 * until its setter is called. Nothing here checks a value's format or fills a field from the
 * running device, so each value goes out exactly as the caller set it. A ChatRecord carries one
 * instance per session.
 */
package com.ixdelin.mobile.module.support.models;

/**
 * The customer's device and app, sent with a chat record when a session opens.
 */
public class DeviceInfo {
    private String appId;
    private String appVersion;
    private String appName;
    private String deviceModel;
    private String osVersion;
    private String deviceType;
    private String network;
    private String national;
    private String language;
    private String sdkVersion;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNational() {
        return national;
    }

    public void setNational(String national) {
        this.national = national;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
