/*
 * Handle of type 16 whose answer is always the string "1", whatever value the page sends.
 */
package com.landaria.echatsdk.ui.handle;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.ui.webview.AgentWeb;

/** The page asks whether it runs in the SDK's web screen: "1". */
public class IsSDKWebview extends BaseHandle {
    /**
     * 16 is the single bit 1<<4, inside BrowserActivity's mode 0xff.
     */
    public static final int TYPE_ID = 16;

    public IsSDKWebview(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getType() {
        return TYPE_ID;
    }

    @Override
    public String handle(String value) {
        return "1";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
