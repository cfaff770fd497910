/*
 * Finds the six views the activity marks with @BindView by id within a root view and assigns them
 * to its fields; unbind sets them back to null. A missing required view makes the lookup fail
 * instead of leaving a field null.
 */
package com.solrinor.activity.gateway;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class TerminalSetActivity_ViewBinding implements Unbinder {
  private TerminalSetActivity target;

  public TerminalSetActivity_ViewBinding(TerminalSetActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public TerminalSetActivity_ViewBinding(TerminalSetActivity target, View source) {
    this.target = target;

    target.rlName = Utils.findRequiredView(source, R.id.rlName, "field 'rlName'");
    target.rlTerminalRel = Utils.findRequiredView(source, R.id.rlTerminalRel, "field 'rlTerminalRel'");
    target.rlBind = Utils.findRequiredView(source, R.id.rlBind, "field 'rlBind'");
    target.rlControl = Utils.findRequiredView(source, R.id.rlControl, "field 'rlControl'");
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.btn_delete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btn_delete'", Button.class);
  }

  @Override
  public void unbind() {
    TerminalSetActivity target = this.target;
    // unbind works once; a second call throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlName = null;
    target.rlTerminalRel = null;
    target.rlBind = null;
    target.rlControl = null;
    target.tv_name = null;
    target.btn_delete = null;
  }
}
