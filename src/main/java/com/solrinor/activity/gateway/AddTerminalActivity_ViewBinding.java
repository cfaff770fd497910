/*
 * Connects the four views of AddTerminalActivity to its fields by id and clears them again. The
 * one-argument constructor searches under the activity's window decor view. unbind nulls every
 * field and may run only once; a second call throws IllegalStateException.
 */
package com.solrinor.activity.gateway;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class AddTerminalActivity_ViewBinding implements Unbinder {
  private AddTerminalActivity target;

  public AddTerminalActivity_ViewBinding(AddTerminalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddTerminalActivity_ViewBinding(AddTerminalActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the view is missing or has another type.
    target.edt_code = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edt_code'", EditText.class);
    target.edt_sn = Utils.findRequiredViewAsType(source, R.id.edt_sn, "field 'edt_sn'", EditText.class);
    target.edt_mCode = Utils.findRequiredViewAsType(source, R.id.edt_mCode, "field 'edt_mCode'", EditText.class);
    target.btn_add = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btn_add'", Button.class);
  }

  @Override
  public void unbind() {
    AddTerminalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_code = null;
    target.edt_sn = null;
    target.edt_mCode = null;
    target.btn_add = null;
  }
}
