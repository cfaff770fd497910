/*
 * Binds the camera settings screen's views to the fields of CameraSettingsActivity and clears them
 * again, implementing ButterKnife's Unbinder. A constructor looks up each view by its layout id
 * inside a source view and stores it in the matching activity field, and unbind() later sets every
 * one of those fields back to null. The one-argument constructor uses the window's decor view as
 * the source, so it has to run after the activity's content view is in place. The two methods must
 * stay in step: a field added to the constructor needs a matching null assignment in unbind().
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class CameraSettingsActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the views. unbind() sets this to null, which is how a second
   * unbind() call is detected.
   */
  private CameraSettingsActivity target;

  /**
   * Passing the decor view searches the whole window. If this runs before the layout is set, the
   * required lookups find nothing and throw.
   */
  public CameraSettingsActivity_ViewBinding(CameraSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup here is required, so a missing id makes the ButterKnife utility throw. The quoted
   * text, such as field 'rlCamera', names the field in that error. findRequiredViewAsType also
   * casts the found view to the given class, so a layout element of another type fails here rather
   * than later inside the activity.
   */
  public CameraSettingsActivity_ViewBinding(CameraSettingsActivity target, View source) {
    this.target = target;

    target.rlCamera = Utils.findRequiredViewAsType(source, R.id.rlCamera, "field 'rlCamera'", RelativeLayout.class);
    target.img_camera = Utils.findRequiredViewAsType(source, R.id.img_camera, "field 'img_camera'", ImageView.class);
    target.camera_info = Utils.findRequiredViewAsType(source, R.id.camera_info, "field 'camera_info'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    // Rows such as rlLed use findRequiredView, which returns a plain View with no type check,
    // unlike the cast lookups around them.
    target.rlLed = Utils.findRequiredView(source, R.id.rlLed, "field 'rlLed'");
    target.cb_led = Utils.findRequiredViewAsType(source, R.id.cb_led, "field 'cb_led'", CheckBox.class);
    target.rlVoice = Utils.findRequiredView(source, R.id.rlVoice, "field 'rlVoice'");
    target.cb_vocie = Utils.findRequiredViewAsType(source, R.id.cb_vocie, "field 'cb_vocie'", CheckBox.class);
    target.rlOrientation = Utils.findRequiredView(source, R.id.rlOrientation, "field 'rlOrientation'");
    target.tv_orientation = Utils.findRequiredViewAsType(source, R.id.tv_orientation, "field 'tv_orientation'", TextView.class);
    target.rlAlarm = Utils.findRequiredView(source, R.id.rlAlarm, "field 'rlAlarm'");
    target.tv_alarm = Utils.findRequiredViewAsType(source, R.id.tv_alarm, "field 'tv_alarm'", TextView.class);
    target.rlVideo = Utils.findRequiredView(source, R.id.rlVideo, "field 'rlVideo'");
    target.tv_video = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'tv_video'", TextView.class);
    target.rlLock = Utils.findRequiredView(source, R.id.rlLock, "field 'rlLock'");
    target.tv_lock = Utils.findRequiredViewAsType(source, R.id.tv_lock, "field 'tv_lock'", TextView.class);
    target.rlAccount = Utils.findRequiredView(source, R.id.rlAccount, "field 'rlAccount'");
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
    target.rlChangeWifi = Utils.findRequiredView(source, R.id.rlChangeWifi, "field 'rlChangeWifi'");
    target.rlWordMode = Utils.findRequiredView(source, R.id.rlWordMode, "field 'rlWordMode'");
    target.tv_wordMode = Utils.findRequiredViewAsType(source, R.id.tv_wordMode, "field 'tv_wordMode'", TextView.class);
    target.btn_delete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btn_delete'", Button.class);
    target.rl_syn_time_out = Utils.findRequiredView(source, R.id.rl_syn_time_out, "field 'rl_syn_time_out'");
    target.tv_syn_time_zone = Utils.findRequiredViewAsType(source, R.id.tv_syn_time_zone, "field 'tv_syn_time_zone'", TextView.class);
    target.rl_NVR = Utils.findRequiredView(source, R.id.rl_NVR, "field 'rl_NVR'");
    target.tv_NVR = Utils.findRequiredViewAsType(source, R.id.tv_NVR, "field 'tv_NVR'", TextView.class);
    target.rl_season = Utils.findRequiredView(source, R.id.rl_season, "field 'rl_season'");
    target.tv_season = Utils.findRequiredViewAsType(source, R.id.tv_season, "field 'tv_season'", TextView.class);
    target.rlTerminal = Utils.findRequiredView(source, R.id.rlTerminal, "field 'rlTerminal'");
    target.rlLamp = Utils.findRequiredView(source, R.id.rlLamp, "field 'rlLamp'");
    target.tv_lamp = Utils.findRequiredViewAsType(source, R.id.tv_lamp, "field 'tv_lamp'", TextView.class);
    target.rlFormatSD = Utils.findRequiredView(source, R.id.rlFormatSD, "field 'rlFormatSD'");
    target.tv_FormatSD = Utils.findRequiredViewAsType(source, R.id.tv_FormatSD, "field 'tv_FormatSD'", TextView.class);
    target.tv_sdStatus = Utils.findRequiredViewAsType(source, R.id.tv_sdStatus, "field 'tv_sdStatus'", TextView.class);
    // progress must be a ProgressBar in the layout, and the check boxes must be CheckBox. A layout
    // element of any other kind fails the cast at bind time.
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.rlUpload = Utils.findRequiredView(source, R.id.rlUpload, "field 'rlUpload'");
    target.cb_Upload = Utils.findRequiredViewAsType(source, R.id.cb_Upload, "field 'cb_Upload'", CheckBox.class);
    target.rlSongList = Utils.findRequiredView(source, R.id.rlSongList, "field 'rlSongList'");
    target.phoneCard_rl = Utils.findRequiredView(source, R.id.phoneCard_rl, "field 'phoneCard_rl'");
    target.rlOsd = Utils.findRequiredView(source, R.id.rlOsd, "field 'rlOsd'");
    target.cb_osd = Utils.findRequiredViewAsType(source, R.id.cb_osd, "field 'cb_osd'", CheckBox.class);
    target.rlSleepMode = Utils.findRequiredView(source, R.id.rlSleepMode, "field 'rlSleepMode'");
    target.cb_sleep_mode = Utils.findRequiredViewAsType(source, R.id.cb_sleep_mode, "field 'cb_sleep_mode'", CheckBox.class);
    target.rlSetVolume = Utils.findRequiredView(source, R.id.rlSetVolume, "field 'rlSetVolume'");
    target.rlDayNight = Utils.findRequiredView(source, R.id.rlDayNight, "field 'rlDayNight'");
    target.tv_day_night = Utils.findRequiredViewAsType(source, R.id.tv_day_night, "field 'tv_day_night'", TextView.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local so the activity's fields can still be cleared after
    // this.target is set to null.
    CameraSettingsActivity target = this.target;
    // On a second call target is already null, so the method throws. unbind() can therefore
    // succeed only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every view field to null drops the activity's references to the view tree. Any
    // activity code that reads these fields after unbind() gets null.
    target.rlCamera = null;
    target.img_camera = null;
    target.camera_info = null;
    target.tv_name = null;
    target.rlLed = null;
    target.cb_led = null;
    target.rlVoice = null;
    target.cb_vocie = null;
    target.rlOrientation = null;
    target.tv_orientation = null;
    target.rlAlarm = null;
    target.tv_alarm = null;
    target.rlVideo = null;
    target.tv_video = null;
    target.rlLock = null;
    target.tv_lock = null;
    target.rlAccount = null;
    target.tv_account = null;
    target.rlChangeWifi = null;
    target.rlWordMode = null;
    target.tv_wordMode = null;
    target.btn_delete = null;
    target.rl_syn_time_out = null;
    target.tv_syn_time_zone = null;
    target.rl_NVR = null;
    target.tv_NVR = null;
    target.rl_season = null;
    target.tv_season = null;
    target.rlTerminal = null;
    target.rlLamp = null;
    target.tv_lamp = null;
    target.rlFormatSD = null;
    target.tv_FormatSD = null;
    target.tv_sdStatus = null;
    target.progress = null;
    target.rlUpload = null;
    target.cb_Upload = null;
    target.rlSongList = null;
    target.phoneCard_rl = null;
    target.rlOsd = null;
    target.cb_osd = null;
    target.rlSleepMode = null;
    target.cb_sleep_mode = null;
    target.rlSetVolume = null;
    target.rlDayNight = null;
    target.tv_day_night = null;
  }
}
