/*
 * Looks up the four views AuthCodeActivity uses by id and stores them in its fields, and
 * findRequiredView fails at bind time if any of them is absent. unbind nulls them and throws
 * IllegalStateException when called twice.
 */
package com.solrinor.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class AuthCodeActivity_ViewBinding implements Unbinder {
  private AuthCodeActivity target;

  public AuthCodeActivity_ViewBinding(AuthCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthCodeActivity_ViewBinding(AuthCodeActivity target, View source) {
    this.target = target;

    target.rlMoreQuestion = Utils.findRequiredView(source, R.id.rlMoreQuestion, "field 'rlMoreQuestion'");
    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tvQuestion, "field 'tvQuestion'", TextView.class);
    // The answer field is read from the view with id edUserName, not from an id named after the
    // field.
    target.edtAnswer = Utils.findRequiredViewAsType(source, R.id.edUserName, "field 'edtAnswer'", EditText.class);
    target.btnResetPass = Utils.findRequiredViewAsType(source, R.id.btnResetPass, "field 'btnResetPass'", Button.class);
  }

  @Override
  public void unbind() {
    AuthCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the null check.
    this.target = null;

    target.rlMoreQuestion = null;
    target.tvQuestion = null;
    target.edtAnswer = null;
    target.btnResetPass = null;
  }
}
