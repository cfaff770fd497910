package com.landaria.echatsdk.model.msg.receive;

/** mt 865: an image the visitor sent has been stored. */
public class ImageUploadSucceedMsg extends ReceiveFileMsg {
    public String clientFileId;
    public String smallImg;
    public String bigImg;
    public String sourceImg;
    public long smallLenth;
    public long bigLenth;
    public long sourceLenth;
}
