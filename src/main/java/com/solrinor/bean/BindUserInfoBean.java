/*
 * Records one user bound to a device as a uid string and an int admin marker; 0 is the default
 * when the marker is never set.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 设备绑定的用户
 */
public class BindUserInfoBean implements Serializable {
    private String uid;
    private int isAdmin;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }
}
