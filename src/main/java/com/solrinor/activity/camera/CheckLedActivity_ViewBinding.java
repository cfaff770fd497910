/*
 * Looks up the LED-check screen's image, two tip texts and OK button by layout id, stores them in
 * CheckLedActivity's fields, and clears them again in unbind(). The ids tip03 and tip01 feed the
 * fields tipTv_03 and tipTv_01.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class CheckLedActivity_ViewBinding implements Unbinder {
  private CheckLedActivity target;

  public CheckLedActivity_ViewBinding(CheckLedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CheckLedActivity_ViewBinding(CheckLedActivity target, View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.tipTv_03 = Utils.findRequiredViewAsType(source, R.id.tip03, "field 'tipTv_03'", TextView.class);
    target.tipTv_01 = Utils.findRequiredViewAsType(source, R.id.tip01, "field 'tipTv_01'", TextView.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.okBtn, "field 'okBtn'", Button.class);
  }

  @Override
  public void unbind() {
    CheckLedActivity target = this.target;
    // A second call finds target already null and throws, so the fields are cleared only once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.tipTv_03 = null;
    target.tipTv_01 = null;
    target.okBtn = null;
  }
}
