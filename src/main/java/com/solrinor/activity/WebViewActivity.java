/*
 * Shows a web page in a WebView, taking its title, address and mode from intent extras, and
 * decides how leaving the screen ends the flow. The mode value type drives three exits shared by
 * the header back button, the cancel button and the system back key: 1 sets RESULT_OK and
 * finishes, 2 calls the app manager's exit, and anything else just finishes. Modes 1 and 2 also
 * show an ok/cancel bar, and ok stores false under privacy_policy_login. Once the page loads, its
 * own title replaces the extra, and links with schemes other than http and https are handed to
 * other apps.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import butterknife.BindView;

import com.solrinor.base.BaseActivity;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.SpUtil;

/**
 * 网页
 */
public class WebViewActivity extends BaseActivity {
    private String title = "";
    private String url;
    private WebView myWebView;
    /**
     * Mode from the type extra; it is 0 when the extra is absent, which hides the button bar and
     * makes the header back and the back key simply finish.
     */
    private int type = 0;
    @BindView(R.id.btn_ll)
    View btn_ll;
    @BindView(R.id.cancle_btn)
    Button cancle_btn;
    @BindView(R.id.ok_btn)
    Button ok_btn;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The passed-in bundle is ignored and replaced by the intent's extras; a missing title or
        // url extra leaves that field null, and a missing type leaves 0.
        extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            url = extras.getString("url");
            type = extras.getInt("type");
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void hasEventComming(EventCenter center) {
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        if (type == 1 || type == 2) {
            btn_ll.setVisibility(View.VISIBLE);
            // In modes 1 and 2 the header back icon is hidden, so the user leaves through the
            // ok/cancel bar or the back key.
            imgbtnBack.setVisibility(View.GONE);
        } else {
            btn_ll.setVisibility(View.GONE);
        }
        setTitleString(title);
        myWebView = findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        imgbtnBack.setImageResource(R.mipmap.message_center_cancel);
        imgbtnBack.setOnClickListener(view -> {
            if (type == 1) {
                ((Activity) mContext).setResult(RESULT_OK, null);
                finish();
            } else if (type == 2) {
                BaseAppManager.getInstance().exit();
            } else {
                finish();
            }
        });
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the title taken from the extra with the one the page declares.
                setTitleString(title);

            }
        };
        myWebView.setWebChromeClient(webChromeClient);
        //设置WEBVIEW
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                //用浏览器打开
                try {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);

            }
        });
        myWebView.loadUrl(url);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        cancle_btn.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ok records the choice under privacy_policy_login and closes only this screen, whatever
        // the mode.
        if (v == ok_btn) {
            SpUtil.putBooleanShareData("privacy_policy_login", false);
            finish();
        }
        if (v == cancle_btn) {
            // Cancel repeats the back button's mode rules but does nothing in mode 0, where the
            // bar is hidden anyway.
            if (type == 1) {
                ((Activity) mContext).setResult(RESULT_OK, null);
                finish();
            } else if (type == 2) {
                BaseAppManager.getInstance().exit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the lifecycle calls pauses and resumes the WebView's own processing along
        // with the screen.
        myWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        myWebView.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only when no history is left does it apply the same
        // mode-based exit as the header button.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            if (type == 1) {
                ((Activity) mContext).setResult(RESULT_OK, null);
                finish();
            } else if (type == 2) {
                BaseAppManager.getInstance().exit();
            } else {
                finish();
            }
        }

    }

}
