package com.landaria.echatsdk.model.msg.receive;

/** mt 866: a file, voice or video the visitor sent has been stored. */
public class FileUploadSucceedMsg extends ReceiveFileMsg {
    public String clientFileId;
    public String videoThumbUrl;
    public int voiceDuration;
}
