package com.landaria.echatsdk.model.msg.receive;

/** mt 651 / 682: the upload token for one file the visitor asked to send. */
public class MediaFileTokenMsg {
    public String clientFileId;
    public String fileIdentity;
}
