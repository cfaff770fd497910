package com.landaria.echatsdk.model.msg.receive;

/** mt 651 / 682: the upload token for one file the visitor asked to send. */
public class MediaFileTokenMsg {
    public String clientFileId;
    public String fileIdentity;
    /** Which upload service of mt 600 takes the file, and the token its fileUploadParam names. */
    public int uploadServiceType;
    public String token;
}
