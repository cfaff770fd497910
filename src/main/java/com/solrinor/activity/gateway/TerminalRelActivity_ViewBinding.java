/*
 * Finds the list view by its id in the activity's decor view and assigns it to
 * terminalRel_listView. unbind clears both that field and the target.
 */
package com.solrinor.activity.gateway;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class TerminalRelActivity_ViewBinding implements Unbinder {
  private TerminalRelActivity target;

  public TerminalRelActivity_ViewBinding(TerminalRelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TerminalRelActivity_ViewBinding(TerminalRelActivity target, View source) {
    this.target = target;

    target.terminalRel_listView = Utils.findRequiredViewAsType(source, R.id.terminal_rel_listview, "field 'terminalRel_listView'", ListView.class);
  }

  @Override
  public void unbind() {
    TerminalRelActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.terminalRel_listView = null;
  }
}
