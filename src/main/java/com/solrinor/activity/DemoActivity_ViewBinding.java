/*
 * Connects DemoActivity's list view and refresh button to the views with matching ids, and clears
 * them again in unbind(), which can run only once.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DemoActivity_ViewBinding implements Unbinder {
  private DemoActivity target;

  public DemoActivity_ViewBinding(DemoActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up anywhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  public DemoActivity_ViewBinding(DemoActivity target, View source) {
    this.target = target;

    target.myListView = Utils.findRequiredViewAsType(source, R.id.demoListView, "field 'myListView'", ListView.class);
    target.imgbtnRight = Utils.findRequiredViewAsType(source, R.id.imgbtnRight, "field 'imgbtnRight'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DemoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myListView = null;
    target.imgbtnRight = null;
  }
}
