/*
 * Copies the alarm-settings screen's views into fields of an AlarmSetActivity and later clears
 * them. The one-argument constructor takes the window's decor view as the lookup root and passes
 * it to the two-argument constructor. That constructor looks up each id under the root and writes
 * the result straight into the matching target field. Checkbox and text fields are cast to their
 * declared types, while the row fields stay plain Views. unbind() then nulls every field the
 * constructor set.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class AlarmSetActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind(); unbind() uses null here to tell that the bindings
   * were already cleared.
   */
  private AlarmSetActivity target;

  /**
   * Suits an activity whose content view is already set, since the lookups search the whole
   * window.
   */
  public AlarmSetActivity_ViewBinding(AlarmSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is a required one: a missing id fails here, with the quoted field name in the
   * error, so the layout must contain all seventeen ids.
   */
  public AlarmSetActivity_ViewBinding(AlarmSetActivity target, View source) {
    this.target = target;

    target.cb_alarm = Utils.findRequiredViewAsType(source, R.id.cb_alarm, "field 'cb_alarm'", CheckBox.class);
    target.cb_alarmVoice = Utils.findRequiredViewAsType(source, R.id.cb_alarmVoice, "field 'cb_alarmVoice'", CheckBox.class);
    // The row containers are bound as plain Views with no cast, so the layout may use any view
    // type for them.
    target.rlAlarmVicoe = Utils.findRequiredView(source, R.id.rlAlarmVicoe, "field 'rlAlarmVicoe'");
    target.rlAlarmRing = Utils.findRequiredView(source, R.id.rlAlarmRing, "field 'rlAlarmRing'");
    target.tv_AlarmRing = Utils.findRequiredViewAsType(source, R.id.tv_AlarmRing, "field 'tv_AlarmRing'", TextView.class);
    target.rlAlarmGrade = Utils.findRequiredView(source, R.id.rlAlarmGrade, "field 'rlAlarmGrade'");
    target.tv_AlarmGrade = Utils.findRequiredViewAsType(source, R.id.tv_AlarmGrade, "field 'tv_AlarmGrade'", TextView.class);
    target.rlAlarmTime = Utils.findRequiredView(source, R.id.rlAlarmTime, "field 'rlAlarmTime'");
    target.tv_AlarmTime = Utils.findRequiredViewAsType(source, R.id.tv_AlarmTime, "field 'tv_AlarmTime'", TextView.class);
    target.rlAlarmArea = Utils.findRequiredView(source, R.id.rlAlarmArea, "field 'rlAlarmArea'");
    target.rlMobileTrace = Utils.findRequiredView(source, R.id.rlMobileTrace, "field 'rlMobileTrace'");
    target.cb_mobile_trace = Utils.findRequiredViewAsType(source, R.id.cb_mobile_trace, "field 'cb_mobile_trace'", CheckBox.class);
    target.rlSoundDetection = Utils.findRequiredView(source, R.id.rlSoundDetection, "field 'rlSoundDetection'");
    target.cb_sound_detection = Utils.findRequiredViewAsType(source, R.id.cb_sound_detection, "field 'cb_sound_detection'", CheckBox.class);
    target.rlCry = Utils.findRequiredView(source, R.id.rlCry, "field 'rlCry'");
    target.cb_cry_detection = Utils.findRequiredViewAsType(source, R.id.cb_cry_detection, "field 'cb_cry_detection'", CheckBox.class);
    target.soundDetection_tv = Utils.findRequiredViewAsType(source, R.id.soundDetection_tv, "field 'soundDetection_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    // The reference is read into a local and the field nulled before the fields are cleared, so a
    // second unbind() call throws instead of clearing twice.
    AlarmSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_alarm = null;
    target.cb_alarmVoice = null;
    target.rlAlarmVicoe = null;
    target.rlAlarmRing = null;
    target.tv_AlarmRing = null;
    target.rlAlarmGrade = null;
    target.tv_AlarmGrade = null;
    target.rlAlarmTime = null;
    target.tv_AlarmTime = null;
    target.rlAlarmArea = null;
    target.rlMobileTrace = null;
    target.cb_mobile_trace = null;
    target.rlSoundDetection = null;
    target.cb_sound_detection = null;
    target.rlCry = null;
    target.cb_cry_detection = null;
    target.soundDetection_tv = null;
  }
}
