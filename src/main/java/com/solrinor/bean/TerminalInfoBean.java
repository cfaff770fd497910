/*
 * Describes one terminal attached to a gateway as five string members with plain accessors;
 * nothing is parsed or checked.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 网关扩展终端
 */
public class TerminalInfoBean implements Serializable {
    private String sn;
    private String code;
    private String name;
    private String isaomrel;
    /**
     * A count kept as a String, so arithmetic or sorting on it needs parsing first, and a null or
     * non-numeric value must be handled by the caller.
     */
    private String alarmCount;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsaomrel() {
        return isaomrel;
    }

    public void setIsaomrel(String isaomrel) {
        this.isaomrel = isaomrel;
    }

    public String getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(String alarmCount) {
        this.alarmCount = alarmCount;
    }
}
