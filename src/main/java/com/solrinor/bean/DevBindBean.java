/*
 * Carries one device binding request: its id, the device name and IMEI, a status, and an admin
 * name and a user name. All six fields are strings with no parsing or validation, so any meaning
 * given to a status value comes from the caller.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 设备绑定申请
 */
public class DevBindBean implements Serializable {
    private String bindID;
    private String devName;
    private String imei;
    /**
     * Status is text rather than an int, so compare it with equals, not ==.
     */
    private String status;
    private String adminName;
    private String userName;

    public String getBindID() {
        return bindID;
    }

    public void setBindID(String bindID) {
        this.bindID = bindID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
