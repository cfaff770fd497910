package com.landaria.echatsdk.model.msg.local;

/** A file message; loadStatus 1 downloaded, 2 downloading, 3 cancelled, 4 failed. */
public class FileLocalMsg extends LocalMsg {
    public String remoteFileUrl;
    public String fileIdentity;
    public Integer loadStatus;
}
