/*
 * Looks up the change-password button and the old, new and confirm password fields in a view
 * hierarchy and assigns them to a ChangePassActivity. Binding fails if any of these ids is missing
 * or has the wrong type. With no source given, the window's decor view is searched. unbind nulls
 * the four fields and the stored target, so a second call throws.
 */
package com.solrinor.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class ChangePassActivity_ViewBinding implements Unbinder {
  private ChangePassActivity target;

  public ChangePassActivity_ViewBinding(ChangePassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePassActivity_ViewBinding(ChangePassActivity target, View source) {
    this.target = target;

    target.btn_initPassword = Utils.findRequiredViewAsType(source, R.id.btn_initPassword, "field 'btn_initPassword'", Button.class);
    target.edPassword_old = Utils.findRequiredViewAsType(source, R.id.edPassword_old, "field 'edPassword_old'", EditText.class);
    target.edPassword_new_01 = Utils.findRequiredViewAsType(source, R.id.edPassword_new_01, "field 'edPassword_new_01'", EditText.class);
    target.edPassword_new_02 = Utils.findRequiredViewAsType(source, R.id.edPassword_new_02, "field 'edPassword_new_02'", EditText.class);
  }

  @Override
  public void unbind() {
    ChangePassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_initPassword = null;
    target.edPassword_old = null;
    target.edPassword_new_01 = null;
    target.edPassword_new_02 = null;
  }
}
