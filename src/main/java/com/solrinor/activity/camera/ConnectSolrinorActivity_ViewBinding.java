/*
 * Binds the connect screen's connect button and back view by layout id and clears both in
 * unbind(), which throws if called a second time.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class ConnectSolrinorActivity_ViewBinding implements Unbinder {
  private ConnectSolrinorActivity target;

  public ConnectSolrinorActivity_ViewBinding(ConnectSolrinorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectSolrinorActivity_ViewBinding(ConnectSolrinorActivity target, View source) {
    this.target = target;

    target.connectBtn = Utils.findRequiredViewAsType(source, R.id.connectBtn, "field 'connectBtn'", Button.class);
    // backBtn uses the untyped lookup, so a view of any kind with that id is accepted.
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
  }

  @Override
  public void unbind() {
    ConnectSolrinorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectBtn = null;
    target.backBtn = null;
  }
}
