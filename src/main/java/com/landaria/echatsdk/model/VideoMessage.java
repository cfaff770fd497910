/*
 * Parses the page's video request JSON into title, local path, play URL, file name, download URL
 * and clientFileId through Model's parseObject.
 */
package com.landaria.echatsdk.model;

/** The page's request to play a video. */
public class VideoMessage extends Model {
    public String title;
    public String localVideoPath;
    public String url;
    public String fileName;
    public String downloadUrl;
    public String clientFileId;

    public static VideoMessage parseObject(String json) {
        return parseObject(json, VideoMessage.class);
    }
}
