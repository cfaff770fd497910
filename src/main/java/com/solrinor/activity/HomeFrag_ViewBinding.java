/*
 * Connects HomeFrag's hot-click mode view, state icon, three mode labels, and setup and alarm
 * icons to views found by id under the given source view, and clears them on unbind. Unlike the
 * activity binding, it has only the constructor that takes a source view. A missing or mistyped id
 * throws during construction, and a second unbind throws IllegalStateException.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.widgets.HotClickView;

public class HomeFrag_ViewBinding implements Unbinder {
  private HomeFrag target;

  public HomeFrag_ViewBinding(HomeFrag target, View source) {
    this.target = target;

    // The field mHotView is bound to the view with id img_mode.
    target.mHotView = Utils.findRequiredViewAsType(source, R.id.img_mode, "field 'mHotView'", HotClickView.class);
    target.img_home_state_home = Utils.findRequiredViewAsType(source, R.id.img_home_state_home, "field 'img_home_state_home'", ImageView.class);
    target.tv_out = Utils.findRequiredViewAsType(source, R.id.tv_out, "field 'tv_out'", TextView.class);
    target.tv_home = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tv_home'", TextView.class);
    target.tv_off = Utils.findRequiredViewAsType(source, R.id.tv_off, "field 'tv_off'", TextView.class);
    target.img_setup = Utils.findRequiredViewAsType(source, R.id.img_setup, "field 'img_setup'", ImageView.class);
    target.img_alarm = Utils.findRequiredViewAsType(source, R.id.img_alarm, "field 'img_alarm'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHotView = null;
    target.img_home_state_home = null;
    target.tv_out = null;
    target.tv_home = null;
    target.tv_off = null;
    target.img_setup = null;
    target.img_alarm = null;
  }
}
