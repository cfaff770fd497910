/*
 * Connects a GateWayFrag's view fields to views found by id under a given root, and later releases
 * them. Each lookup in the constructor is a required one. The typed lookups also cast to the
 * declared field class, so a layout change that removes an id or changes a view's type fails when
 * the binding is built. unbind() nulls every field and throws if called twice.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.widgets.MyGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class GateWayFrag_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind(); null means this binding has already been
   * released.
   */
  private GateWayFrag target;

  public GateWayFrag_ViewBinding(GateWayFrag target, View source) {
    this.target = target;

    // The field is the custom MyGridView, and its id gateway_device_listview_grid differs from the
    // field name, so the layout must use that class under that id.
    target.myGridView = Utils.findRequiredViewAsType(source, R.id.gateway_device_listview_grid, "field 'myGridView'", MyGridView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.imgMore = Utils.findRequiredViewAsType(source, R.id.imgMore, "field 'imgMore'", ImageView.class);
    // add_layout and home_add_device_btn are bound as plain Views with no cast, unlike the typed
    // fields around them.
    target.add_layout = Utils.findRequiredView(source, R.id.add_layout, "field 'add_layout'");
    target.home_add_device_btn = Utils.findRequiredView(source, R.id.home_add_device_btn, "field 'home_add_device_btn'");
    target.home_buy_device_tv = Utils.findRequiredViewAsType(source, R.id.home_buy_device_tv, "field 'home_buy_device_tv'", TextView.class);
    target.add_tip_tv = Utils.findRequiredViewAsType(source, R.id.add_tip_tv, "field 'add_tip_tv'", TextView.class);
    target.add_tv = Utils.findRequiredViewAsType(source, R.id.add_tv, "field 'add_tv'", TextView.class);
    target.pro_refresh = Utils.findRequiredViewAsType(source, R.id.pro_refresh, "field 'pro_refresh'", ProgressBar.class);
    target.imgBtnRight = Utils.findRequiredViewAsType(source, R.id.imgBtnRight, "field 'imgBtnRight'", ImageButton.class);
    target.imgBtnLeft = Utils.findRequiredViewAsType(source, R.id.imgBtnLeft, "field 'imgBtnLeft'", ImageButton.class);
    target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrClassicFrameLayout, "field 'ptrClassicFrameLayout'", PtrClassicFrameLayout.class);
  }

  @Override
  public void unbind() {
    GateWayFrag target = this.target;
    // Guards against a second unbind(), which would otherwise find no fragment to clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first; the local copy is used to null out the fields below.
    this.target = null;

    target.myGridView = null;
    target.tvTitle = null;
    target.imgMore = null;
    target.add_layout = null;
    target.home_add_device_btn = null;
    target.home_buy_device_tv = null;
    target.add_tip_tv = null;
    target.add_tv = null;
    target.pro_refresh = null;
    target.imgBtnRight = null;
    target.imgBtnLeft = null;
    target.ptrClassicFrameLayout = null;
  }
}
