/*
 * Builds one WebView per screen on first use and forwards its WebViewClient and WebChromeClient
 * events to methods here. These do nothing or return false until a subclass overrides them. Calls
 * into the page become javascript: URLs, run on the UI thread and dropped once the screen is
 * finishing. onDestroy destroys the WebView before the base class dismisses its dialogs.
 */
package com.landaria.echatsdk.ui.base;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.LogUtils;

import org.json.JSONObject;

/**
 * A screen around one WebView, put into R.id.webviewLayout on first use. The page's hooks come to
 * the overridable methods below; calls to the page go through its global functions callEchatJs /
 * callEchatJsConnect.
 */
public abstract class EWebviewActivity extends WebViewActivity {

    private WebView webView;

    public WebView getWebView() {
        // Created lazily, so every caller, including a subclass's onCreate, gets this same
        // instance.
        if (webView == null) {
            webView = new WebView(this);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return EWebviewActivity.this.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Goes through the request overload below, which by default calls the string
                    // one, so overriding the string form covers both.
                    return EWebviewActivity.this.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    EWebviewActivity.this.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    EWebviewActivity.this.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    EWebviewActivity.this.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    EWebviewActivity.this.onReceivedTitle(view, title);
                }

                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                    return EWebviewActivity.this.onShowFileChooser(view, callback, params);
                }

                /** What WebViews before Android 5 call for &lt;input type=file&gt; (not declared by WebChromeClient). */
                public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                    EWebviewActivity.this.openFileChooser(callback, acceptType, capture);
                }
            });
            // Added only if the current layout has R.id.webviewLayout; otherwise the caller places
            // the view, as BrowserActivity does with setContentView.
            ViewGroup frame = findViewById(R.id.webviewLayout);
            if (frame != null) {
                frame.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return webView;
    }

    public void loadUrl(String url) {
        LogUtils.iTag("EChat_Web", "load " + url);
        getWebView().loadUrl(url);
    }

    /** Calls the page's function fn with the JSON (or no argument). */
    public void exceJSFunction(String fn, String json) {
        // JSONObject.quote turns the JSON into a JavaScript string literal, so the page receives
        // text rather than an object. For example, fn "callEchatJs" with {"a":1} gives
        // javascript:callEchatJs("{\"a\":1}"), and a null json gives callEchatJs().
        final String script = "javascript:" + fn + "(" + (json == null ? "" : JSONObject.quote(json)) + ")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView calls must run on the UI thread. By the time this runs the screen may be
                // finishing and its WebView destroyed, in which case the call is dropped.
                if (!isInvalidContext()) {
                    getWebView().loadUrl(script);
                }
            }
        });
    }

    public void callJs(String fn, String param) {
        exceJSFunction(fn, param);
    }

    public void loadJSFun(String json) {
        exceJSFunction(EChatConstants.JAVASCRIPT_FUNCTION_NAME_CALLECHATJS, json);
    }

    public void loadJSConnectionFun(String json) {
        exceJSFunction(EChatConstants.JAVASCRIPT_FUNCTION_NAME_CALLECHATJSCONNECT, json);
    }

    /**
     * Returning false lets the WebView load every URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** &lt;input type=file&gt; before Android 5. */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
    }

    /**
     * Returning false tells the WebView that no chooser is shown, so it does not wait for the
     * callback.
     */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Only a WebView that was created is destroyed, so none is made just to be destroyed.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
