/*
 * Supplies the activity_auth_mode layout to BaseActivity and turns off event-bus binding; the view
 * setup, extras, event and loading-target hooks do nothing, and getLoadingTargetView returns null,
 * so the screen shows only its static layout.
 */
package com.solrinor.activity.login;

import android.os.Bundle;
import android.view.View;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;

public class AuthModeActivity extends BaseActivity {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_auth_mode;
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }
}
