package com.landaria.echatsdk.model.msg.send;

/** Asks the server for an upload token: ft 2 image, 3 voice, 4 video. */
public class RequestUploadMsg extends SendMessage {
    public int ft;
    public String clientFileId;
    public int uploadServiceType;
    public Integer voiceDuration;

    @Override
    public String getEt() {
        return "123";
    }
}
