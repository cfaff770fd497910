/*
 * Finds each widget of the login screen in a view tree, stores it in the matching LoginActivity
 * field, and clears those fields again on unbind. The one-argument constructor searches the
 * activity window's decor view, and the two-argument one searches any root view it is given. Every
 * lookup goes through Utils.findRequiredViewAsType, which throws if an id is missing or has the
 * wrong type, so the layout must hold all eight ids.
 */
package com.solrinor.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;
import com.solrinor.widgets.ClearEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the fields; it becomes null once unbind has run, which marks the
   * binding as cleared.
   */
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.tvForgotPsd = Utils.findRequiredViewAsType(source, R.id.tvForgotPsd, "field 'tvForgotPsd'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    target.edUserName = Utils.findRequiredViewAsType(source, R.id.edUserName, "field 'edUserName'", ClearEditText.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.edPassword, "field 'edPassword'", ClearEditText.class);
    target.img_more = Utils.findRequiredViewAsType(source, R.id.img_more, "field 'img_more'", ImageView.class);
    target.img_visible = Utils.findRequiredViewAsType(source, R.id.img_visible, "field 'img_visible'", ImageView.class);
    target.privacy_ck = Utils.findRequiredViewAsType(source, R.id.privacy_ck, "field 'privacy_ck'", CheckBox.class);
    target.pp_tv = Utils.findRequiredViewAsType(source, R.id.pp_tv, "field 'pp_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of doing nothing, because the reference is nulled before the
    // views are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvForgotPsd = null;
    target.btnLogin = null;
    target.edUserName = null;
    target.edPassword = null;
    target.img_more = null;
    target.img_visible = null;
    target.privacy_ck = null;
    target.pp_tv = null;
  }
}
