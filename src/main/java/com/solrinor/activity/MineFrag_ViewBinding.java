/*
 * Fills ten view fields of a MineFrag from a root view by resource id, and sets them back to null
 * in unbind. Every lookup is required, so a layout missing any of the ids makes the constructor
 * throw. Fields typed as Button, CheckBox or TextView are also checked against that type.
 * MineFrag's initViewsAndEvents uses these fields without null checks, so they must be bound
 * before it runs.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MineFrag_ViewBinding implements Unbinder {
  private MineFrag target;

  public MineFrag_ViewBinding(MineFrag target, View source) {
    this.target = target;

    target.cb_wechat = Utils.findRequiredViewAsType(source, R.id.cb_wechat, "field 'cb_wechat'", CheckBox.class);
    target.rlSafety = Utils.findRequiredView(source, R.id.rlSafety, "field 'rlSafety'");
    target.rlAlbum = Utils.findRequiredView(source, R.id.rlAlbum, "field 'rlAlbum'");
    target.rlAbout = Utils.findRequiredView(source, R.id.rlAbout, "field 'rlAbout'");
    target.btn_exit = Utils.findRequiredViewAsType(source, R.id.btn_exit, "field 'btn_exit'", Button.class);
    target.tv_userId = Utils.findRequiredViewAsType(source, R.id.tv_userId, "field 'tv_userId'", TextView.class);
    target.rlLink = Utils.findRequiredView(source, R.id.rlLink, "field 'rlLink'");
    target.v_line_album = Utils.findRequiredView(source, R.id.v_line_album, "field 'v_line_album'");
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rlHelp = Utils.findRequiredView(source, R.id.rlHelp, "field 'rlHelp'");
  }

  @Override
  public void unbind() {
    MineFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw. After unbinding, MineFrag's click and
    // callback code would find these fields null.
    this.target = null;

    target.cb_wechat = null;
    target.rlSafety = null;
    target.rlAlbum = null;
    target.rlAbout = null;
    target.btn_exit = null;
    target.tv_userId = null;
    target.rlLink = null;
    target.v_line_album = null;
    target.tv_title = null;
    target.rlHelp = null;
  }
}
