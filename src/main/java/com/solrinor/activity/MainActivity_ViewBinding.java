/*
 * Looks up four views of a MainActivity by resource id, stores them in the activity's fields, and
 * sets those fields back to null in unbind. Each lookup is required, so a missing id makes the
 * constructor throw. The one-argument constructor searches from the window's decor view, so it
 * must run after the activity's content view is set.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
    target.ll_video_demo = Utils.findRequiredView(source, R.id.ll_video_demo, "field 'll_video_demo'");
    target.rl_root = Utils.findRequiredView(source, R.id.rl_root, "field 'rl_root'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target before the fields makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogin = null;
    target.btnRegister = null;
    target.ll_video_demo = null;
    target.rl_root = null;
  }
}
