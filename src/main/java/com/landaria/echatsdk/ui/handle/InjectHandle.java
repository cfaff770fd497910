/*
 * Contract for a named page-callable handler: handle processes the request value, getType gates
 * access, and callJs replies to the page.
 */
package com.landaria.echatsdk.ui.handle;

import android.app.Activity;

import com.landaria.echatsdk.ui.common.OnActivityResultCallback;

public interface InjectHandle extends OnActivityResultCallback {

    String handle(String value);

    /**
     * 类型位标志，与 JavaScriptModeCallback 的模式按位比较
     */
    int getType();

    void callJs(String callbackFunction, Object payload);

    Activity getActivity();

}
