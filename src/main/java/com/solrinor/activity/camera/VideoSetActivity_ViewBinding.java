/*
 * Binds a VideoSetActivity's recording checkbox, dynamic-quality checkbox, both container rows,
 * the quality radio group and its three buttons to their ids under a root view. unbind nulls every
 * one of them and throws if called a second time.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class VideoSetActivity_ViewBinding implements Unbinder {
  private VideoSetActivity target;

  public VideoSetActivity_ViewBinding(VideoSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoSetActivity_ViewBinding(VideoSetActivity target, View source) {
    this.target = target;

    target.cb_video = Utils.findRequiredViewAsType(source, R.id.cb_video, "field 'cb_video'", CheckBox.class);
    // rlDynamic and radio_LL are bound as plain Views because the activity only changes their
    // visibility.
    target.rlDynamic = Utils.findRequiredView(source, R.id.rlDynamic, "field 'rlDynamic'");
    target.cb_Dynamic = Utils.findRequiredViewAsType(source, R.id.cb_Dynamic, "field 'cb_Dynamic'", CheckBox.class);
    target.radio_LL = Utils.findRequiredView(source, R.id.radio_LL, "field 'radio_LL'");
    // The field radioGroup comes from id qualityRadioGroup, and the three buttons below come from
    // smooth_Radio, sd_Radio and hd_Radio.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.qualityRadioGroup, "field 'radioGroup'", RadioGroup.class);
    target.smRB = Utils.findRequiredViewAsType(source, R.id.smooth_Radio, "field 'smRB'", RadioButton.class);
    target.sdRB = Utils.findRequiredViewAsType(source, R.id.sd_Radio, "field 'sdRB'", RadioButton.class);
    target.hdRB = Utils.findRequiredViewAsType(source, R.id.hd_Radio, "field 'hdRB'", RadioButton.class);
  }

  @Override
  public void unbind() {
    VideoSetActivity target = this.target;
    // target is checked and cleared before any field is nulled, so a repeated call fails before
    // touching the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_video = null;
    target.rlDynamic = null;
    target.cb_Dynamic = null;
    target.radio_LL = null;
    target.radioGroup = null;
    target.smRB = null;
    target.sdRB = null;
    target.hdRB = null;
  }
}
