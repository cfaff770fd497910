/*
 * Binds the grid with id device_listview_grid into SelectDeviceActivity.myGridView. By default it
 * looks the grid up under the window's decor view, and it clears the field again on unbind.
 */
package com.solrinor.activity.camera;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;
import com.solrinor.widgets.MyGridView;

public class SelectDeviceActivity_ViewBinding implements Unbinder {
  private SelectDeviceActivity target;

  @UiThread
  public SelectDeviceActivity_ViewBinding(SelectDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectDeviceActivity_ViewBinding(SelectDeviceActivity target, View source) {
    this.target = target;

    target.myGridView = Utils.findRequiredViewAsType(source, R.id.device_listview_grid, "field 'myGridView'", MyGridView.class);
  }

  @Override
  public void unbind() {
    SelectDeviceActivity target = this.target;
    // target is nulled below, so a second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myGridView = null;
  }
}
