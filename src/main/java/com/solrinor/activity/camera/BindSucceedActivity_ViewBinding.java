/*
 * Binds the bind-success screen's countdown text and device image into a BindSucceedActivity,
 * looking up both ids under the decor view or a given root. unbind() nulls both fields and fails
 * on a second call. This class sets the views that the activity's handler writes to during the
 * countdown.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class BindSucceedActivity_ViewBinding implements Unbinder {
  private BindSucceedActivity target;

  public BindSucceedActivity_ViewBinding(BindSucceedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindSucceedActivity_ViewBinding(BindSucceedActivity target, View source) {
    this.target = target;

    // The field is named countDownTxt but the layout id is countdownTxt, so the id and the name
    // differ in case.
    target.countDownTxt = Utils.findRequiredViewAsType(source, R.id.countdownTxt, "field 'countDownTxt'", TextView.class);
    target.deviceImg = Utils.findRequiredViewAsType(source, R.id.deviceImg, "field 'deviceImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    BindSucceedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countDownTxt = null;
    target.deviceImg = null;
  }
}
