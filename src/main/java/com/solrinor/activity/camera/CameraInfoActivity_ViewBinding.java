/*
 * Binds each @BindView field of CameraInfoActivity to its view by id, then clears them again on
 * unbind. Each lookup goes through Utils.findRequiredView or findRequiredViewAsType, which take a
 * text naming the field for their error message; the typed form also casts to the given widget
 * class. Once unbind has cleared the target, a second call throws.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class CameraInfoActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null marks the bindings as cleared.
   */
  private CameraInfoActivity target;

  /**
   * Searches the activity's whole window through its decor view, so the content view must already
   * be set.
   */
  public CameraInfoActivity_ViewBinding(CameraInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Assigns every field that initViewsAndEvents reads, so the layout must contain all these ids.
   */
  public CameraInfoActivity_ViewBinding(CameraInfoActivity target, View source) {
    this.target = target;

    target.rlName = Utils.findRequiredView(source, R.id.rlName, "field 'rlName'");
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.imgNmaeRight = Utils.findRequiredViewAsType(source, R.id.imgNmaeRight, "field 'imgNmaeRight'", ImageView.class);
    target.imgRemarkRight = Utils.findRequiredViewAsType(source, R.id.imgRemarkRight, "field 'imgRemarkRight'", ImageView.class);
    target.rlRemark = Utils.findRequiredView(source, R.id.rlRemark, "field 'rlRemark'");
    target.rlIP = Utils.findRequiredView(source, R.id.rlIP, "field 'rlIP'");
    target.rlMac = Utils.findRequiredView(source, R.id.rlMac, "field 'rlMac'");
    target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
    target.tv_ip = Utils.findRequiredViewAsType(source, R.id.tv_ip, "field 'tv_ip'", TextView.class);
    target.tv_mac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tv_mac'", TextView.class);
    target.rlWifi = Utils.findRequiredView(source, R.id.rlWifi, "field 'rlWifi'");
    target.tv_wifi = Utils.findRequiredViewAsType(source, R.id.tv_wifi, "field 'tv_wifi'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    target.imgVersionRight = Utils.findRequiredViewAsType(source, R.id.imgVersionRight, "field 'imgVersionRight'", ImageView.class);
    target.rlVersion = Utils.findRequiredView(source, R.id.rlVersion, "field 'rlVersion'");
    target.tv_sdStatus = Utils.findRequiredViewAsType(source, R.id.tv_sdStatus, "field 'tv_sdStatus'", TextView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.tv_Sid = Utils.findRequiredViewAsType(source, R.id.tv_Sid, "field 'tv_Sid'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.rlFormatSD = Utils.findRequiredView(source, R.id.rlFormatSD, "field 'rlFormatSD'");
    target.tv_FormatSD = Utils.findRequiredViewAsType(source, R.id.tv_FormatSD, "field 'tv_FormatSD'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraInfoActivity target = this.target;
    // The target is nulled first so a repeated call fails at this check instead of clearing twice;
    // the fields are then nulled so the activity no longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlName = null;
    target.tv_name = null;
    target.imgNmaeRight = null;
    target.imgRemarkRight = null;
    target.rlRemark = null;
    target.rlIP = null;
    target.rlMac = null;
    target.tv_remark = null;
    target.tv_ip = null;
    target.tv_mac = null;
    target.rlWifi = null;
    target.tv_wifi = null;
    target.tv_version = null;
    target.imgVersionRight = null;
    target.rlVersion = null;
    target.tv_sdStatus = null;
    target.tv_type = null;
    target.tv_Sid = null;
    target.progress = null;
    target.rlFormatSD = null;
    target.tv_FormatSD = null;
  }
}
