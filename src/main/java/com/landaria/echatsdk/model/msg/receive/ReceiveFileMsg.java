package com.landaria.echatsdk.model.msg.receive;

/** mt 642: a file, voice or video sent by the staff. */
public class ReceiveFileMsg {
    public int fileType;
    public String fileName;
    public String fileUrl;
    public String fileIdentity;
    public long fileSize;
    public int staffId;
    public String staffNickName;
    public Integer mid;
    public long tm;

    public Integer getMid() {
        return mid;
    }

    public long getTm() {
        return tm;
    }
}
