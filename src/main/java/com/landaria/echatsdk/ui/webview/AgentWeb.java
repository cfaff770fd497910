package com.landaria.echatsdk.ui.webview;

import android.webkit.WebView;

import org.json.JSONObject;

/** A web screen's WebView, as far as the handles call it: c().a(fn, json) calls the page's fn. */
public class AgentWeb {
    private final WebView webView;
    private final JsAccess jsAccess = new JsAccess();

    public AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The page's functions. */
    public JsAccess c() {
        return jsAccess;
    }

    public class JsAccess {
        /** Calls the page's function fn with the JSON text, on the WebView's thread. */
        public void a(String fn, String json) {
            final String script = "javascript:" + fn + "(" + JSONObject.quote(json) + ")";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }
}
