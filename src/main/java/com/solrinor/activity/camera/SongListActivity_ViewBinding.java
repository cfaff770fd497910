/*
 * Binds the view with id expandableListView into SongListActivity.expandableListView. By default
 * it looks the view up under the window's decor view, and it clears the field again on unbind.
 */
package com.solrinor.activity.camera;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class SongListActivity_ViewBinding implements Unbinder {
  private SongListActivity target;

  @UiThread
  public SongListActivity_ViewBinding(SongListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SongListActivity_ViewBinding(SongListActivity target, View source) {
    this.target = target;

    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.expandableListView, "field 'expandableListView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    SongListActivity target = this.target;
    // target is nulled below, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandableListView = null;
  }
}
