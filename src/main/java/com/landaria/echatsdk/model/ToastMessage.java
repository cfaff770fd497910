/*
 * Parses the page's toast JSON into its type and message text through Model's parseObject.
 */
package com.landaria.echatsdk.model;

/** The page's toast request. */
public class ToastMessage extends Model {
    public String type;
    public String message;

    public static ToastMessage parseObject(String json) {
        return parseObject(json, ToastMessage.class);
    }
}
