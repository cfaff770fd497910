package com.landaria.echatsdk.model.msg.local;

public class VideoLocalMsg extends LocalMsg {
    public String remoteVideoPath;
    public String remoteThumbnailPath;
    public String localVideoName;
    public String localVideoPath;
    public String localThumbnailName;
    public String localThumbnailPath;

    /** A video is file type 4, which its upload token (mt 682) and the upload service ask for. */
    public VideoLocalMsg() {
        fileType = 4;
    }
}
