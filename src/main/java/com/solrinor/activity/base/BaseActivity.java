/*
 * Base for older screens: onCreate attaches StatusBarHelper2 to the activity, then creates one
 * helper that tintManager and statusBarHelper both point to.
 */
package com.solrinor.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.solrinor.activity.StatusBarHelper2;

/**
 * 旧版页面的基类: 状态栏着色 (tintManager) 作用于本页面的窗口
 */
public class BaseActivity extends Activity {

    protected StatusBarHelper2 tintManager;
    protected StatusBarHelper2 statusBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper2.attach(this);
        tintManager = new StatusBarHelper2();
        statusBarHelper = tintManager;
    }
}
