/*
 * Base activity that shows a web page in a WebView and turns the back key into web history
 * navigation. Subclasses supply the address through getLoadUrl; onCreate loads it, exposes a
 * JsInteractor to page scripts under the name ECEJ_JSWB, sets the two inner clients, configures
 * settings and adds a thin progress bar to llPbWrapper. The WebViewClient records the first page
 * to start loading and the last page to finish, and backByUrl compares these two addresses to
 * choose between going back in WebView history and closing the activity. The chrome client copies
 * page titles into the activity title and drives the progress bar.
 */
package com.solrinor.base.html;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.EcswViewDataUtils;

/**
 * web activity基类
 *
 */
public abstract class AbsWebViewActivity extends BaseActivity {
    /**
     * 首页
     */
    private String mFirstPage;
    /**
     * 当前页面
     */
    private String mCurrentPage;
    /**
     * 是否首次访问
     */
    private boolean isFirstVisit = true;

    /**
     * 真正的网页
     */
   @BindView(R.id.baseweb_webview)
    protected WebView mWebView;
    @BindView(R.id.llPbWrapper)
    LinearLayout llProgressbar;
    // 进度条
    private ProgressBar progressbar;

    /**
     * No event bus is used, which is why hasEventComming is left empty.
     */
    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty address becomes "", so loadUrl is never given null.
        mWebView.loadUrl(TextUtils.isEmpty(getLoadUrl()) ? "" : getLoadUrl());
        mWebView.addJavascriptInterface(new JsInteractor(this), "ECEJ_JSWB");
        mWebView.setWebChromeClient(new InnerWebViewChromeClient());
        mWebView.setWebViewClient(new InnerWebViewClient());

        // 打开js支持
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages are never served from cache, so each load fetches fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        this.progressbar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        // Full width, 8 pixels high.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT,
                8, 0, 0);
        //设置layout参数
        progressbar.setLayoutParams(layoutParams);
        progressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progress_bar_states));
        llProgressbar.addView(progressbar);

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_baseweb;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {
    }

    /**
     * 获取要加载工的url请求
     *
     * @return 要加载工的url请求
     */
    protected abstract String getLoadUrl();

    /**
     * 内部网页请求监听
     */
    class InnerWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Only the first onPageStarted is kept, so later loads and redirects never replace
            // mFirstPage.
            if (isFirstVisit) {
                mFirstPage = url;
                isFirstVisit = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Updated on every finished load, including ones caused by goBack.
            mCurrentPage = url;
        }
    }

    /**
     * web内部监听
     */
    class InnerWebViewChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitleString(title);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar hides; any lower value shows it again if hidden and sets its level,
            // so each new load re-shows it.
            if (progress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }
    }


    /**
     * 根据web当前所加载的url退回到上一业
     */
    protected void backByUrl() {
        // Closes when no first page was recorded, no page has finished, or the current page is the
        // first one; e.g. first "a" and current "a" closes. Otherwise it goes back in history, or
        // closes if there is none.
        if (TextUtils.isEmpty(mFirstPage) || mFirstPage.equals(mCurrentPage) || TextUtils.isEmpty(mCurrentPage)) {
            //不存在首页或者首页等于所在页面
            EcswViewDataUtils.getInstance().isPresenceMain(AbsWebViewActivity.this);
            finish();
        } else {
            //跳转页面存在
            //退回到上一业
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                EcswViewDataUtils.getInstance().isPresenceMain(AbsWebViewActivity.this);
                finish();
            }
        }
    }

    /**
     * The back key always goes through backByUrl instead of closing directly.
     */
    @Override
    public void onBackPressed() {
        backByUrl();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

}
