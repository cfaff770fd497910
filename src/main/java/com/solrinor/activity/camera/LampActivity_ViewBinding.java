/*
 * Finds the four views LampActivity works with by id, stores them in its package-visible fields,
 * and clears them again on unbind.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class LampActivity_ViewBinding implements Unbinder {
    private LampActivity target;

    /**
     * Without a root view, the lookup searches the activity window's decor view.
     */
    public LampActivity_ViewBinding(LampActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LampActivity_ViewBinding(LampActivity target, View source) {
        this.target = target;
        // Each lookup fails if the id is missing or the view has another type, and the error
        // message names the field.
        target.cb_lamp = Utils.findRequiredViewAsType(source, R.id.cb_lamp, "field 'cb_lamp'", CheckBox.class);
        target.cb_alarm_lamp = Utils.findRequiredViewAsType(source, R.id.cb_alarm_lamp, "field 'cb_alarm_lamp'", CheckBox.class);
        target.rlLampTime = Utils.findRequiredView(source, R.id.rlLampTime, "field 'rlLampTime'");
        target.tv_LampTime = Utils.findRequiredViewAsType(source, R.id.tv_LampTime, "field 'tv_LampTime'", TextView.class);
    }

    @Override
    public void unbind() {
        LampActivity target = this.target;
        // A second unbind throws, since the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cb_lamp = null;
        target.cb_alarm_lamp = null;
        target.rlLampTime = null;
        target.tv_LampTime = null;
    }
}
