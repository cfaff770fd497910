/*
 * Looks up the six views AuthCodeEmailActivity uses by id and assigns them to its fields; any
 * missing view makes findRequiredView fail at bind time. The one-argument constructor searches the
 * window's decor view. unbind clears the target first and then each field, so a second call throws
 * IllegalStateException.
 */
package com.solrinor.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class AuthCodeEmailActivity_ViewBinding implements Unbinder {
  private AuthCodeEmailActivity target;

  public AuthCodeEmailActivity_ViewBinding(AuthCodeEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthCodeEmailActivity_ViewBinding(AuthCodeEmailActivity target, View source) {
    this.target = target;

    target.edt_mail_input_email = Utils.findRequiredViewAsType(source, R.id.edt_mail_input_email, "field 'edt_mail_input_email'", EditText.class);
    target.edt_code = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edt_code'", EditText.class);
    target.btn_send_code = Utils.findRequiredViewAsType(source, R.id.btn_send_code, "field 'btn_send_code'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", Button.class);
    // ll_set_mail is bound as a plain View, since the activity only changes its visibility.
    target.ll_set_mail = Utils.findRequiredView(source, R.id.ll_set_mail, "field 'll_set_mail'");
    // tv_mail is hidden at start and shown only when a safety email already exists.
    target.tv_mail = Utils.findRequiredViewAsType(source, R.id.tv_mail, "field 'tv_mail'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthCodeEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_mail_input_email = null;
    target.edt_code = null;
    target.btn_send_code = null;
    target.btnNext = null;
    target.ll_set_mail = null;
    target.tv_mail = null;
  }
}
