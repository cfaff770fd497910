/*
 * Binds WifiManagersActivity's list view (id wifiResult) and scan text view (id tvRight) to its
 * fields. The views are looked up in the window's decor view unless a source view is passed in.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class WifiManagersActivity_ViewBinding implements Unbinder {
  private WifiManagersActivity target;

  public WifiManagersActivity_ViewBinding(WifiManagersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WifiManagersActivity_ViewBinding(WifiManagersActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.wifiResult, "field 'listView'", ListView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'tvRight'", TextView.class);
  }

  @Override
  public void unbind() {
    WifiManagersActivity target = this.target;
    // A second unbind throws. Clearing the fields drops the activity's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.tvRight = null;
  }
}
