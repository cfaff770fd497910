/*
 * Holds the shared state of an injected handler: a weak activity reference and the web view
 * wrapper. It also sends replies back to the page as a JSON message naming the callback function.
 */
package com.landaria.echatsdk.ui.handle;

import android.app.Activity;

import com.landaria.echatsdk.ui.webview.AgentWeb;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseHandle implements InjectHandle {

    protected static final String TAG = "EChat_Handle";
    protected WeakReference<Activity> activityRef = null;
    protected AgentWeb agentWeb;

    public BaseHandle(Activity activity, AgentWeb agentWeb) {
        this.activityRef = new WeakReference(activity);
        this.agentWeb = agentWeb;
    }

    @Override
    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    @Override
    public void callJs(String callbackFunction, Object message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", callbackFunction);
            if (message != null) {
                jsonObject.put("value", message);
            }
            if (agentWeb != null) {
                agentWeb.c().a("callEchatJs", jsonObject.toString());
            }
        } catch (Exception ignore) {
        }
    }


}
