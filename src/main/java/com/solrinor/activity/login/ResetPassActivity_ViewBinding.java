/*
 * Finds the reset screen's four widgets in a view tree, stores them in the ResetPassActivity
 * fields, and nulls them on unbind. The one-argument constructor searches the window's decor view.
 * Each id must exist with the expected widget type, or the lookup throws.
 */
package com.solrinor.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class ResetPassActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a second unbind is caught.
   */
  private ResetPassActivity target;

  public ResetPassActivity_ViewBinding(ResetPassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResetPassActivity_ViewBinding(ResetPassActivity target, View source) {
    this.target = target;

    target.tv_register_tip = Utils.findRequiredViewAsType(source, R.id.tv_register_tip, "field 'tv_register_tip'", TextView.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.edPassword, "field 'edPassword'", EditText.class);
    target.edPassword_02 = Utils.findRequiredViewAsType(source, R.id.edPassword_02, "field 'edPassword_02'", EditText.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
  }

  @Override
  public void unbind() {
    ResetPassActivity target = this.target;
    // Throws IllegalStateException if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_register_tip = null;
    target.edPassword = null;
    target.edPassword_02 = null;
    target.btnRegister = null;
  }
}
