/*
 * Binds WebViewActivity's btn_ll, cancle_btn and ok_btn fields to views by id, and clears them
 * again on unbind.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * WebViewActivity_ViewBinding
 */

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target) {
        // With no source view given, the lookups search the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;
        // A required lookup throws if the id is missing, and the message names the field.
        target.btn_ll = Utils.findRequiredView(source, R.id.btn_ll, "field 'btn_ll'");
        target.cancle_btn = Utils.findRequiredViewAsType(source, R.id.cancle_btn, "field 'cancle_btn'", Button.class);
        target.ok_btn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'ok_btn'", Button.class);
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        // A second unbind throws, because the first one already cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.btn_ll = null;
        target.cancle_btn = null;
        target.ok_btn = null;
    }
}
