/*
 * Looks up each view of ForgetPassActivity by id and casts it into the matching activity field,
 * failing with the field name when a required view is missing. The one-argument constructor
 * searches the window's decor view. unbind clears the target and every field, and a second call
 * throws.
 */
package com.solrinor.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class ForgetPassActivity_ViewBinding implements Unbinder {
  private ForgetPassActivity target;

  public ForgetPassActivity_ViewBinding(ForgetPassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgetPassActivity_ViewBinding(ForgetPassActivity target, View source) {
    this.target = target;

    target.btnResetPass = Utils.findRequiredViewAsType(source, R.id.btnResetPass, "field 'btnResetPass'", Button.class);
    target.edUserName = Utils.findRequiredViewAsType(source, R.id.edUserName, "field 'edUserName'", EditText.class);
    target.ll_mode = Utils.findRequiredView(source, R.id.ll_mode, "field 'll_mode'");
    target.rl_uid = Utils.findRequiredView(source, R.id.rl_uid, "field 'rl_uid'");
    target.rlQuestion = Utils.findRequiredView(source, R.id.rlQuestion, "field 'rlQuestion'");
    target.rlEmail = Utils.findRequiredView(source, R.id.rlEmail, "field 'rlEmail'");
    target.rlPhone = Utils.findRequiredView(source, R.id.rlPhone, "field 'rlPhone'");
  }

  @Override
  public void unbind() {
    ForgetPassActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnResetPass = null;
    target.edUserName = null;
    target.ll_mode = null;
    target.rl_uid = null;
    target.rlQuestion = null;
    target.rlEmail = null;
    target.rlPhone = null;
  }
}
