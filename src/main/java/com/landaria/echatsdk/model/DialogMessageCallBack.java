package com.landaria.echatsdk.model;

/** The choice made in a page dialog, sent back to the page. */
public class DialogMessageCallBack extends Model {
    public int buttonIndex;
    public String input;

    public DialogMessageCallBack(int buttonIndex, String input) {
        this.buttonIndex = buttonIndex;
        this.input = input;
    }
}
