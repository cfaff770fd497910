/*
 * Binds the seven radio and label views of DayNightActivity into that activity's fields by view
 * id, and clears them again on unbind. Unbinding is allowed once per binding.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class DayNightActivity_ViewBinding implements Unbinder {
    private DayNightActivity target;

    /**
     * Searches the window's decor view, so the whole activity layout is covered; the content view
     * must already be set before this runs.
     */
    public DayNightActivity_ViewBinding(DayNightActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DayNightActivity_ViewBinding(DayNightActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class, and the
        // quoted text names the field in that error.
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.dayNightRadioGroup, "field 'radioGroup'", RadioGroup.class);
        target.auto_rb = Utils.findRequiredViewAsType(source, R.id.auto_rb, "field 'auto_rb'", RadioButton.class);
        target.off_rb = Utils.findRequiredViewAsType(source, R.id.off_rb, "field 'off_rb'", RadioButton.class);
        target.on_rb = Utils.findRequiredViewAsType(source, R.id.on_rb, "field 'on_rb'", RadioButton.class);
        target.auto_tv = Utils.findRequiredViewAsType(source, R.id.auto_tv, "field 'auto_tv'", TextView.class);
        target.off_tv = Utils.findRequiredViewAsType(source, R.id.off_tv, "field 'off_tv'", TextView.class);
        target.on_tv = Utils.findRequiredViewAsType(source, R.id.on_tv, "field 'on_tv'", TextView.class);
    }

    @Override
    public void unbind() {
        DayNightActivity target = this.target;
        // Clearing the held target before the fields makes a second unbind fail fast with this
        // exception instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views, so they can be
        // collected even if the activity lives on.
        target.radioGroup = null;
        target.auto_rb = null;
        target.off_rb = null;
        target.on_rb = null;
        target.auto_tv = null;
        target.off_tv = null;
        target.on_tv = null;
    }
}
