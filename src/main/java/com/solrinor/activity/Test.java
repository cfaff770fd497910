/*
 * Fragment that fills every BaseFragment hook with a no-op or a zero value. It does not bind the
 * event bus, returns layout id 0 from both layout getters, has no loading view, and leaves all
 * lifecycle callbacks empty.
 */
package com.solrinor.activity;

import android.view.View;

import com.solrinor.base.BaseFragment;
import com.solrinor.lib.eventbus.EventCenter;

public class Test extends BaseFragment {

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter paramEventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

}
