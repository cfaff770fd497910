/*
 * Finds the registration screen's seventeen widgets in a view tree, assigns each one to a
 * RegisterActivity field, and nulls all of them again in unbind. The one-argument constructor
 * searches the window's decor view, and the other constructor searches a given root. Most fields
 * are checked for both presence and type. ll_code and code_ll go through findRequiredView, so only
 * their presence is checked and they stay plain Views. Some field names differ from their ids:
 * edt_pass_01 and edt_pass_02 read edPassword_01 and edPassword_02.
 */
package com.solrinor.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.edUserName = Utils.findRequiredViewAsType(source, R.id.edUserName, "field 'edUserName'", EditText.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
    target.btn_send_code = Utils.findRequiredViewAsType(source, R.id.btn_send_code, "field 'btn_send_code'", Button.class);
    target.tv_register_tip = Utils.findRequiredViewAsType(source, R.id.tv_register_tip, "field 'tv_register_tip'", TextView.class);
    target.tv_register_mode = Utils.findRequiredViewAsType(source, R.id.tv_register_mode, "field 'tv_register_mode'", TextView.class);
    // No type is passed, so any View with this id is accepted; the RegisterActivity field must be
    // declared as View or a supertype of it.
    target.ll_code = Utils.findRequiredView(source, R.id.ll_code, "field 'll_code'");
    target.edt_code = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edt_code'", EditText.class);
    // The description names the field rather than the id, so a missing edPassword_01 is reported
    // as field 'edt_pass_01'.
    target.edt_pass_01 = Utils.findRequiredViewAsType(source, R.id.edPassword_01, "field 'edt_pass_01'", EditText.class);
    target.edt_pass_02 = Utils.findRequiredViewAsType(source, R.id.edPassword_02, "field 'edt_pass_02'", EditText.class);
    target.img_visible_01 = Utils.findRequiredViewAsType(source, R.id.img_visible_01, "field 'img_visible_01'", ImageView.class);
    target.img_visible_02 = Utils.findRequiredViewAsType(source, R.id.img_visible_02, "field 'img_visible_02'", ImageView.class);
    target.tv_name_tip = Utils.findRequiredViewAsType(source, R.id.tv_name_tip, "field 'tv_name_tip'", TextView.class);
    target.code_ll = Utils.findRequiredView(source, R.id.code_ll, "field 'code_ll'");
    target.code_tv = Utils.findRequiredViewAsType(source, R.id.code_tv, "field 'code_tv'", TextView.class);
    target.cityName_tv = Utils.findRequiredViewAsType(source, R.id.cityName_tv, "field 'cityName_tv'", TextView.class);
    target.pp_tv = Utils.findRequiredViewAsType(source, R.id.pp_tv, "field 'pp_tv'", TextView.class);
    target.privacy_ck = Utils.findRequiredViewAsType(source, R.id.privacy_ck, "field 'privacy_ck'", CheckBox.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Calling unbind twice throws IllegalStateException, because this.target is already null after
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor filled, so the activity no longer holds these views after
    // unbind.
    target.edUserName = null;
    target.btnRegister = null;
    target.btn_send_code = null;
    target.tv_register_tip = null;
    target.tv_register_mode = null;
    target.ll_code = null;
    target.edt_code = null;
    target.edt_pass_01 = null;
    target.edt_pass_02 = null;
    target.img_visible_01 = null;
    target.img_visible_02 = null;
    target.tv_name_tip = null;
    target.code_ll = null;
    target.code_tv = null;
    target.cityName_tv = null;
    target.pp_tv = null;
    target.privacy_ck = null;
  }
}
