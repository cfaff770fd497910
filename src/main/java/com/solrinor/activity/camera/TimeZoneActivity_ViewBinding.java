/*
 * Binds a TimeZoneActivity's list view and right-hand text view to the views with matching ids
 * under a root view, then nulls those two fields again when unbind is called.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class TimeZoneActivity_ViewBinding implements Unbinder {
  private TimeZoneActivity target;

  public TimeZoneActivity_ViewBinding(TimeZoneActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // hold both ids or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public TimeZoneActivity_ViewBinding(TimeZoneActivity target, View source) {
    this.target = target;

    target.myListView = Utils.findRequiredViewAsType(source, R.id.myListView, "field 'myListView'", ListView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'tvRight'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeZoneActivity target = this.target;
    // Clearing target first means a second unbind call finds it null and throws, so each binding
    // is released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myListView = null;
    target.tvRight = null;
  }
}
