/*
 * Web page screen that reads "showShare", "newsNo" and "url" from the launch extras, loads url,
 * and shows the share button only when showShare is "1". The back button navigates through
 * backByUrl instead of the base class's finish.
 */
package com.solrinor.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solrinor.activity.R;
import com.solrinor.base.html.AbsWebViewActivity;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.TLog;

public class BaseWebActivity extends AbsWebViewActivity implements RequestListener {


    ImageButton imgbtnRight;
    private String isShowShare, newsNo, url;

    @Override
    protected String getLoadUrl() {
        return url;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Each extra falls back to "" when missing, so the load URL and the checks below never see
        // null.
        isShowShare = extras.getString("showShare");// 1 能分享 0不能分享
        newsNo = extras.getString("newsNo");
        url = extras.getString("url");
        if (isShowShare == null) {
            isShowShare = "";
        }
        if (newsNo == null) {
            newsNo = "";
        }
        if (url == null) {
            url = "";
        }
        if (isShowShare == null) {
            isShowShare = "";
        }
        if (newsNo == null) {
            newsNo = "";
        }
        if (url == null) {
            url = "";
        }
    }

    @Override
    protected void initViewsAndEvents() {
        TLog.i("url--" + url + "   isShowShare---" + isShowShare);
        // Any value other than "1", including "", hides the share button.
        if ("1".equals(isShowShare)) {
            imgbtnRight.setImageResource(R.mipmap.share);
            imgbtnRight.setVisibility(View.VISIBLE);
            imgbtnRight.setOnClickListener(this);
        } else {
            imgbtnRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgbtnBack) {
            this.backByUrl();
        }
    }

    @Override
    public void requestSuccess(String headTag, String url, String result, Object cookie) {
    }

    @Override
    public void requestFail(String headTag, String url, int statusCode, String strMsg) {

    }
}
