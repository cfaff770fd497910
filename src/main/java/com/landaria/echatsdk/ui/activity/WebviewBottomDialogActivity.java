package com.landaria.echatsdk.ui.activity;

import android.content.Context;

/** A link from the chat, opened in a WebView over the lower part of the chat (a dialog-themed screen). */
public class WebviewBottomDialogActivity extends BrowserActivity {

    public static void start(Context context, String url, int registerBridge) {
        start(context, WebviewBottomDialogActivity.class, url, registerBridge);
    }
}
