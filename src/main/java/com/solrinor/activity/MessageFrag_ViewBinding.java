/*
 * Binds a MessageFrag's two buttons, pull-to-refresh layout and title text to views found under
 * the given root view, and sets them back to null in unbind. Every lookup is required and typed,
 * so a layout without one of the ids fails in the constructor. The tv_title field is filled from
 * the tvTitle id, whose spelling differs from the field name.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class MessageFrag_ViewBinding implements Unbinder {
  private MessageFrag target;

  public MessageFrag_ViewBinding(MessageFrag target, View source) {
    this.target = target;

    target.btn_delete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btn_delete'", Button.class);
    target.btn_mark = Utils.findRequiredViewAsType(source, R.id.btn_mark, "field 'btn_mark'", Button.class);
    target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrClassicFrameLayout, "field 'ptrClassicFrameLayout'", PtrClassicFrameLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tv_title'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes any second unbind throw.
    this.target = null;

    target.btn_delete = null;
    target.btn_mark = null;
    target.ptrClassicFrameLayout = null;
    target.tv_title = null;
  }
}
