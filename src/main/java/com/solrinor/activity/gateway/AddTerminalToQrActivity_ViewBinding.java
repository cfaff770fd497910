/*
 * Connects the header button of AddTerminalToQrActivity by id, searching under the window decor
 * view by default, and clears the field on unbind; a second unbind throws IllegalStateException.
 * The screen's other views are looked up with findViewById instead.
 */
package com.solrinor.activity.gateway;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class AddTerminalToQrActivity_ViewBinding implements Unbinder {
  private AddTerminalToQrActivity target;

  public AddTerminalToQrActivity_ViewBinding(AddTerminalToQrActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddTerminalToQrActivity_ViewBinding(AddTerminalToQrActivity target, View source) {
    this.target = target;

    // Throws an exception naming the field if the view is missing or is not an ImageButton.
    target.imgbtnRight = Utils.findRequiredViewAsType(source, R.id.imgbtnRight, "field 'imgbtnRight'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AddTerminalToQrActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgbtnRight = null;
  }
}
