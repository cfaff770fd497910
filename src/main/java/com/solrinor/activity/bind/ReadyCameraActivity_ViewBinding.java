/*
 * Binds ReadyCameraActivity's next_btn and camera_power_img fields to views by id, and clears them
 * again on unbind.
 */
package com.solrinor.activity.bind;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class ReadyCameraActivity_ViewBinding implements Unbinder {
    private ReadyCameraActivity target;

    public ReadyCameraActivity_ViewBinding(ReadyCameraActivity target) {
        // With no source view given, the lookups search the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public ReadyCameraActivity_ViewBinding(ReadyCameraActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view is not of the expected type.
        target.next_btn = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'next_btn'", Button.class);
        target.camera_power_img = Utils.findRequiredViewAsType(source, R.id.camera_power_img, "field 'camera_power_img'", ImageView.class);
    }

    @Override
    public void unbind() {
        ReadyCameraActivity target = this.target;
        // Unbinding twice throws, since the first call already nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.next_btn = null;
        target.camera_power_img = null;
    }
}
