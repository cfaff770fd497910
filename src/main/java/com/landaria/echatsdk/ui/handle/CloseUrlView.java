/*
 * Handle of type 4 that finishes the hosting activity when the page asks, returning nothing to the
 * page.
 */
package com.landaria.echatsdk.ui.handle;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.ui.webview.AgentWeb;

/** The page asks to close the web screen. */
public class CloseUrlView extends BaseHandle {
    public static final int TYPE_ID = 4;

    public CloseUrlView(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getType() {
        return TYPE_ID;
    }

    @Override
    public String handle(String value) {
        Activity activity = getActivity();
        // With no activity the request is ignored; null is returned either way.
        if (activity != null) {
            activity.finish();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
