/*
 * Shows the wifi-check screen; it reads no extras, has no loading view, and only supplies its
 * layout and the check_wifi title.
 */
package com.solrinor.activity.bind;

import android.os.Bundle;
import android.view.View;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;

/**
 * 正在检查wifi网络
 */
public class CheckWifiActivity extends BaseActivity {


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_check_wifi;
    }


    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.check_wifi));
    }


}
