/*
 * Parses the page's dialog request JSON into title, message, type and button labels through
 * Model's parseObject.
 */
package com.landaria.echatsdk.model;

/** The page's alert / confirm / prompt request. */
public class DialogMessage extends Model {
    public String title;
    public String message;
    public String type;
    public String[] buttonLabels;

    public static DialogMessage parseObject(String json) {
        return parseObject(json, DialogMessage.class);
    }
}
