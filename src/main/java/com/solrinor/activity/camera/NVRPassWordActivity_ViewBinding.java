/*
 * Finds the password field and OK button of NVRPassWordActivity by id, stores them in its fields,
 * and clears them again on unbind.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;
import com.solrinor.widgets.ClearEditText;

public class NVRPassWordActivity_ViewBinding implements Unbinder {
    private NVRPassWordActivity target;

    /**
     * With no root given, the lookup searches the window's decor view.
     */
    public NVRPassWordActivity_ViewBinding(NVRPassWordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NVRPassWordActivity_ViewBinding(NVRPassWordActivity target, View source) {
        this.target = target;
        // Each lookup fails if the id is missing or has the wrong type, and the message names the
        // field.
        target.cet_pass = Utils.findRequiredViewAsType(source, R.id.cet_pass, "field 'cet_pass'", ClearEditText.class);
        target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", Button.class);
    }

    @Override
    public void unbind() {
        NVRPassWordActivity target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cet_pass = null;
        target.btn_ok = null;
    }
}
