// Stand-in for the Umeng push SDK (com.umeng.message): one pushed message, read from its JSON
// (msg_id, title, text, activity, sound).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public final String msg_id;
    public final String title;
    public final String text;
    public final String activity;
    public final String sound;

    public UMessage(JSONObject json) {
        msg_id = json.optString("msg_id");
        title = json.optString("title");
        text = json.optString("text");
        activity = json.optString("activity", null);
        sound = json.optString("sound", null);
    }
}
