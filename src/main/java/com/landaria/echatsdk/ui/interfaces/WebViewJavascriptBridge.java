package com.landaria.echatsdk.ui.interfaces;

import android.webkit.JavascriptInterface;

/** The object the page calls as window.EchatJsBridge: {"functionName":..., "value":..., "callback"?}. */
public interface WebViewJavascriptBridge {
    @JavascriptInterface
    String callEchatNative(String json);

    @JavascriptInterface
    boolean callEchatNativeConnect(String json);
}
