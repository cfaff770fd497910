/*
 * Answers a page's getVisitorId request by sending the current visitor and company details to the
 * page's callback. The handler returns null at once, and the data arrives later through callJs on
 * the UI thread.
 */
package com.landaria.echatsdk.ui.handle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.ui.webview.AgentWeb;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitorId extends BaseHandle {
    public static final String FUNCTION_NAME = "getVisitorId";


    /**
     * Type bit 1: the bridge runs this handler only while the JavaScript mode has bit 1 set.
     */
    public static final int TYPE_ID = 1;

    public GetVisitorId(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getType() {
        return TYPE_ID;
    }

    @Override
    public String handle(String value) {
        // The bridge has already merged the request's callback into this value, so "callback" is
        // read from here.
        JSONObject jsonObject = JsonUtil.fromJson(value);
        String callback = jsonObject.optString("callback");
        sendVisitorInfo(callback);
        return null;
    }

    private void sendVisitorInfo(final String callback) {
        // Without a callback the page could not receive the data, so nothing is sent.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        final JSONObject json = new JSONObject();
        // putOpt skips null values, so any field that ChatCore returns as null is left out of the
        // JSON instead of being sent as null.
        try {
            json.putOpt("companyId", ChatCore.getInstance().getCompanyId());
            json.putOpt("encryptVID", ChatCore.getInstance().getEncryptVid());
            json.putOpt("visitorId", ChatCore.getInstance().getVisitorId());
            json.putOpt("metaData", ChatCore.getInstance().getMetaData2());
            json.putOpt("myData", ChatCore.getInstance().getMyData());
            json.putOpt("echatTag", ChatCore.getInstance().getChatParamConfig().getEchatTag());
        } catch (JSONException ignore) {
        }
        // Calls to the JavaScript interface arrive off the UI thread, so the reply to the web view
        // is posted to the UI thread.
        EChatUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                callJs(callback, json);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
