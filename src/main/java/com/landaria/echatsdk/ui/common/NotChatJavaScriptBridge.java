/*
 * Routes calls from a non-chat web page to native handlers, each keyed by the functionName the
 * page sends. callEchatNative parses the request and folds any separate callback into the value.
 * It runs the handler only when the handler's type bit is set in the activity's current JavaScript
 * mode. The activity supplies both the JavaScript mode and the video mode, and activity results
 * are passed on to every registered handler.
 */
package com.landaria.echatsdk.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.landaria.echatsdk.ui.handle.CloseUrlView;
import com.landaria.echatsdk.ui.handle.GetVisitorId;
import com.landaria.echatsdk.ui.handle.InjectHandle;
import com.landaria.echatsdk.ui.handle.IsSDKWebview;
import com.landaria.echatsdk.ui.handle.PreviewImage;
import com.landaria.echatsdk.ui.handle.UploadMediaV2;
import com.landaria.echatsdk.ui.handle.Video;
import com.landaria.echatsdk.ui.webview.AgentWeb;
import com.landaria.echatsdk.utils.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非聊天 WebView 的 JS 桥
 */
public class NotChatJavaScriptBridge implements JavaScriptModeCallback, OnActivityResultCallback {

    private static final String TAG = "NotChatJS";

    /**
     * The activity is held weakly, so once it has been collected both mode getters fall back to 0
     * and every handler is refused.
     */
    private WeakReference<Activity> activityRef = null;
    private AgentWeb agentWeb;
    private HashMap<String, InjectHandle> handleMap = null;

    public NotChatJavaScriptBridge(Activity activity, AgentWeb agentWeb) {
        // The activity is later cast to JavaScriptModeCallback for every mode lookup, so the cast
        // is checked here once and construction fails early.
        if (!(activity instanceof JavaScriptModeCallback)) {
            throw new UnsupportedOperationException("must implements JavaScriptModeCallback");
        }
        this.activityRef = new WeakReference(activity);

        this.agentWeb = agentWeb;

        // activityRef has to be set before this map is filled, because the Video handler reads
        // getVideoMode() while the map is being built.
        handleMap = new HashMap<>();
        handleMap.put("uploadMediaV2", new UploadMediaV2(activity, agentWeb));

        handleMap.put("closeUrlView", new CloseUrlView(activity, agentWeb));
        handleMap.put("isSDKWebview", new IsSDKWebview(activity, agentWeb));
        handleMap.put(GetVisitorId.FUNCTION_NAME, new GetVisitorId(activity, agentWeb));
        handleMap.put("video", new Video(activity, agentWeb, getVideoMode()));
        handleMap.put(PreviewImage.FUNCTION_NAME, new PreviewImage(activity, agentWeb));

    }

    private Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }


    @Override
    public int getJavaScriptMode() {
        return getActivity() != null ? ((JavaScriptModeCallback) getActivity()).getJavaScriptMode() : 0;
    }

    @Override
    public int getVideoMode() {
        return getActivity() != null ? ((JavaScriptModeCallback) getActivity()).getVideoMode() : 0;
    }

    @JavascriptInterface
    public String callEchatNative(String userInput) {
        JSONObject jsonObject = JsonUtil.fromJson(userInput);
        String functionName = jsonObject.optString("functionName");
        String callback = jsonObject.optString("callback");
        String value = jsonObject.optString("value");
        //callback 与 value 分开传入时，把 callback 并入 value
        if (!TextUtils.isEmpty(callback)) {
            JSONObject valueJson = JsonUtil.fromJson(value);
            try {
                valueJson.putOpt("callback", callback);
            } catch (JSONException e) {
            }
            value = valueJson.toString();
        }
        if (handleMap.containsKey(functionName)) {
            InjectHandle handle = handleMap.get(functionName);
            if (isTypeAllowed(handle.getType())) {
                return handle.handle(value);
            }
        }
        return null;
    }

    /**
     * The type is tested as a bit mask against the mode: mode 3 allows types 1 and 2, while mode 1
     * allows type 1 (getVisitorId) and refuses type 2 (previewImage).
     */
    private boolean isTypeAllowed(int type) {
        return (type & getJavaScriptMode()) != 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handler receives every result and must decide from requestCode whether the result
        // belongs to it.
        for (Map.Entry<String, InjectHandle> entry : handleMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }
}
