package com.landaria.echatsdk.model;

/** The page's voice request (init, record, play...). */
public class VoiceMessage extends Model {
    public int record_time;
    public String type;
    public String localFile;
    public String url;

    public static VoiceMessage parseObject(String json) {
        return parseObject(json, VoiceMessage.class);
    }
}
