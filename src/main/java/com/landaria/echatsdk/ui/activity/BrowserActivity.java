/*
 * Opens a URL in a full-screen WebView with JavaScript on. It exposes a NotChatJavaScriptBridge to
 * the page as EchatJsBridge only when the start extra asks for it. A local-broadcast receiver,
 * registered in onCreate and removed in onDestroy, passes upload results on to the page, and every
 * activity result is handed to the bridge.
 */
package com.landaria.echatsdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.landaria.echatsdk.core.MessageReceiver;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.common.JavaScriptModeCallback;
import com.landaria.echatsdk.ui.common.NotChatJavaScriptBridge;
import com.landaria.echatsdk.ui.webview.AgentWeb;

/** A link from the chat, opened over it in a WebView with the non-chat bridge. */
public class BrowserActivity extends EWebviewActivity implements JavaScriptModeCallback {
    private static final String EXTRA_URL = "extra_load_url";
    private static final String EXTRA_REGISTER_BRIDGE = "extra_register_bridge";
    private NotChatJavaScriptBridge bridge;
    /** The work-order uploads' results (uploadSuccess) for this page. */
    private final MessageReceiver uploads = new MessageReceiver() {
        @Override
        protected void handleJsFunction(String functionName, String functionParameter) {
        }

        @Override
        protected void handleSdkMessage(String name, String value) {
        }

        @Override
        protected void handleNativeCall(String action, String actionParam) {
            // The parameter is already JSON, so it is embedded unquoted, giving
            // {"functionName":"uploadSuccess","value":{...}}. UploadV2Service sends these for
            // source 2; JS functions and SDK messages are ignored here.
            if ("uploadSuccess".equals(action)) {
                new AgentWeb(getWebView()).c().a("callEchatJsConnect", "{\"functionName\":\"uploadSuccess\",\"value\":" + actionParam + "}");
            }
        }
    };

    public static void start(Context context, String url, int registerBridge) {
        start(context, BrowserActivity.class, url, registerBridge);
    }

    /** registerBridge 1: the page gets the bridge (EchatJsBridge). */
    static void start(Context context, Class<? extends BrowserActivity> screen, String url, int registerBridge) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_REGISTER_BRIDGE, registerBridge);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getWebView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getWebView().getSettings().setJavaScriptEnabled(true);
        // Built even when it is not registered with the page, because onActivityResult hands every
        // result to it.
        bridge = new NotChatJavaScriptBridge(this, new AgentWeb(getWebView()));
        if (getIntent().getIntExtra(EXTRA_REGISTER_BRIDGE, 0) == 1) {
            getWebView().addJavascriptInterface(bridge, "EchatJsBridge");
        }
        loadUrl(getIntent().getStringExtra(EXTRA_URL));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploads,
                new IntentFilter("com.landaria.echatsdk.action.new_msg_received"));
    }

    @Override
    protected void onDestroy() {
        // Removed here so the receiver, an inner object that holds this activity, does not outlive
        // it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploads);
        super.onDestroy();
    }

    /** Every handle of the bridge. */
    @Override
    public int getJavaScriptMode() {
        // 0xff sets the low eight bits, which cover the TYPE_IDs 4, 16 and 32 of CloseUrlView,
        // IsSDKWebview and Video.
        return 0xff;
    }

    @Override
    public int getVideoMode() {
        // Non-zero; a Video handle given mode 0 plays nothing.
        return 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bridge.onActivityResult(requestCode, resultCode, data);
    }
}
