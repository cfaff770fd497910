/*
 * Binds the activity's list view and title-right text view by id from its decor view, or from a
 * given root, into the activity's fields; findRequiredViewAsType throws if a view is missing or of
 * another type. unbind nulls both fields and throws if called a second time.
 */
package com.solrinor.activity.mine;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class PhotoWallAallsActivity_ViewBinding implements Unbinder {
  private PhotoWallAallsActivity target;

  public PhotoWallAallsActivity_ViewBinding(PhotoWallAallsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhotoWallAallsActivity_ViewBinding(PhotoWallAallsActivity target, View source) {
    this.target = target;

    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.datalist, "field 'mGroupListView'", ListView.class);
    target.titleRightTv = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'titleRightTv'", TextView.class);
  }

  @Override
  public void unbind() {
    PhotoWallAallsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupListView = null;
    target.titleRightTv = null;
  }
}
