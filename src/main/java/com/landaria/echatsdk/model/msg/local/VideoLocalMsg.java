package com.landaria.echatsdk.model.msg.local;

public class VideoLocalMsg extends LocalMsg {
    public String remoteVideoPath;
    public String remoteThumbnailPath;
    public String localVideoName;
    public String localVideoPath;
    public String localThumbnailName;
    public String localThumbnailPath;
}
