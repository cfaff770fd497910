/*
 * Finds the two views that AlarmMessageActivity marks with @BindView under a given root view and
 * assigns them to its fields; unbind clears them again.
 */
package com.solrinor.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.loadingview.LoadMoreListView;

public class AlarmMessageActivity_ViewBinding implements Unbinder {
  private AlarmMessageActivity target;

  public AlarmMessageActivity_ViewBinding(AlarmMessageActivity target) {
    // Uses the window's decor view as the root, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AlarmMessageActivity_ViewBinding(AlarmMessageActivity target, View source) {
    this.target = target;

    target.loadmoreList = Utils.findRequiredViewAsType(source, R.id.loadmoreList, "field 'loadmoreList'", LoadMoreListView.class);
    target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrClassicFrameLayout, "field 'ptrClassicFrameLayout'", PtrClassicFrameLayout.class);
  }

  @Override
  public void unbind() {
    AlarmMessageActivity target = this.target;
    // A second unbind call throws, since the target has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadmoreList = null;
    target.ptrClassicFrameLayout = null;
  }
}
