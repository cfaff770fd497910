/*
 * Holds one alarm record: an id and time as text, three int flags and the DeviceInfoBean of the
 * device involved. Each field is reached only through its getter and setter, which store and
 * return values unchanged. Serializing an alarm also writes its devInfo, which works because
 * DeviceInfoBean is Serializable too.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 报警消息
 */
public class AlarmBean implements Serializable {
    private String alarmID;
    private String alarmTime;
    /**
     * Like isDownload and isTerminalAlarm, this is 0 until a setter runs, and any int is accepted.
     */
    private int isRead;
    private int isDownload;
    private int isTerminalAlarm;
    private DeviceInfoBean devInfo;

    public String getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public int getIsTerminalAlarm() {
        return isTerminalAlarm;
    }

    public void setIsTerminalAlarm(int isTerminalAlarm) {
        this.isTerminalAlarm = isTerminalAlarm;
    }

    public DeviceInfoBean getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(DeviceInfoBean devInfo) {
        this.devInfo = devInfo;
    }
}
