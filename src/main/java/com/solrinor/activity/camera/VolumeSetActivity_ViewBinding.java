/*
 * Connects the six fields that VolumeSetActivity marks with @BindView to views in its layout, and
 * later clears them. The constructor looks up each id in the given view tree and assigns it to the
 * matching field; unbind sets those fields and the stored target to null.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class VolumeSetActivity_ViewBinding implements Unbinder {
    private VolumeSetActivity target;

    public VolumeSetActivity_ViewBinding(VolumeSetActivity target) {
        // With no view given, the lookups search the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public VolumeSetActivity_ViewBinding(VolumeSetActivity target, View source) {
        this.target = target;

        // Each lookup is required, so a layout without one of these ids fails binding at this
        // point.
        target.soundTip_tv = Utils.findRequiredViewAsType(source, R.id.soundTip_tv, "field 'soundTip_tv'", TextView.class);
        target.rlSound = Utils.findRequiredView(source, R.id.rlSound, "field 'rlSound'");
        target.tv_sound_value = Utils.findRequiredViewAsType(source, R.id.tv_sound_value, "field 'tv_sound_value'", TextView.class);
        target.mic_tip_tv = Utils.findRequiredViewAsType(source, R.id.mic_tip_tv, "field 'mic_tip_tv'", TextView.class);
        target.rlMic = Utils.findRequiredView(source, R.id.rlMic, "field 'rlMic'");
        target.tv_mic_value = Utils.findRequiredViewAsType(source, R.id.tv_mic_value, "field 'tv_mic_value'", TextView.class);
    }

    @Override
    public void unbind() {
        VolumeSetActivity target = this.target;
        // The target is cleared on the first call, so a second unbind throws instead of clearing
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.soundTip_tv = null;
        target.rlSound = null;
        target.tv_sound_value = null;
        target.mic_tip_tv = null;
        target.rlMic = null;
        target.tv_mic_value = null;
    }
}
