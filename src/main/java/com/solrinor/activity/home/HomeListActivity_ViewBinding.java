/*
 * Connects HomeListActivity's loadmoreList field to the LoadMoreListView with id loadmoreList,
 * searching the window's decor view unless a source view is passed. unbind clears the field and
 * the target reference, so a second call throws IllegalStateException.
 */
package com.solrinor.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

import in.srain.cube.views.ptr.loadingview.LoadMoreListView;

public class HomeListActivity_ViewBinding implements Unbinder {
  private HomeListActivity target;

  public HomeListActivity_ViewBinding(HomeListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeListActivity_ViewBinding(HomeListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the layout has no view with this id or if that
    // view is not a LoadMoreListView.
    target.loadmoreList = Utils.findRequiredViewAsType(source, R.id.loadmoreList, "field 'loadmoreList'", LoadMoreListView.class);
  }

  @Override
  public void unbind() {
    HomeListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadmoreList = null;
  }
}
