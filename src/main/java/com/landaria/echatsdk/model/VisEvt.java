/*
 * Holds a visitor event's text, image and link fields. Only customizeMsgType and dedup have
 * setters; the other fields are public and set directly.
 */
package com.landaria.echatsdk.model;

/** A visitor event sent with the chat registration. */
public class VisEvt extends Model {
    public String eventId;
    public String title;
    public String content;
    public String imageUrl;
    public String url;
    public String memo;
    public int customizeMsgType;
    public int dedup;

    public void setCustomizeMsgType(int customizeMsgType) {
        this.customizeMsgType = customizeMsgType;
    }

    public void setDedup(int dedup) {
        this.dedup = dedup;
    }
}
