/*
 * Plain holder of device facts, with a getter and a setter for each field and no logic. Every
 * value is whatever the caller sets: null, or 0 for osType, until then.
 */
package com.game.sdk.data;

/**
 * Device facts sent to /user/device/init and /user/device/updateForAndroid. osType 1 is Android.
 */
public class UDevice {

    private String deviceID;
    private String oaid;
    private String imei;
    private String mac;
    private String androidID;
    private String deviceType;
    /**
     * Defaults to 0 when never set, so the Android value 1 has to be set explicitly.
     */
    private int osType;
    private String osVersion;
    /**
     * Width and height are held as String, not int, so no numeric check is made on them.
     */
    private String screenWidth;
    private String screenHeight;
    /**
     * Free text, stored and returned without any check.
     */
    private String language;

    public String getDeviceID() {
        return deviceID;
    }

    public String getOaid() {
        return oaid;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getAndroidID() {
        return androidID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public String getLanguage() {
        return language;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
