/*
 * Holds two DevBindBean lists, verifyList and unVerifyList, each null until its setter runs;
 * nothing here moves an entry from one list to the other.
 */
package com.solrinor.bean;

import java.util.List;
import java.io.Serializable;

/**
 * 设备绑定审核列表
 */
public class VerifyJsonBean implements Serializable {
    private List<DevBindBean> verifyList;
    private List<DevBindBean> unVerifyList;

    public List<DevBindBean> getVerifyList() {
        return verifyList;
    }

    public void setVerifyList(List<DevBindBean> verifyList) {
        this.verifyList = verifyList;
    }

    public List<DevBindBean> getUnVerifyList() {
        return unVerifyList;
    }

    public void setUnVerifyList(List<DevBindBean> unVerifyList) {
        this.unVerifyList = unVerifyList;
    }
}
