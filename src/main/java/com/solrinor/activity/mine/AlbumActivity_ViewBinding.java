/*
 * Binds an AlbumActivity's right-side title text view and bottom view from a view hierarchy, and
 * clears both references on unbind. The one-argument constructor searches the window's decor view.
 * unbind works once, because a second call finds the target already null and throws.
 */
package com.solrinor.activity.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class AlbumActivity_ViewBinding implements Unbinder {
  private AlbumActivity target;

  public AlbumActivity_ViewBinding(AlbumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AlbumActivity_ViewBinding(AlbumActivity target, View source) {
    this.target = target;

    target.titleRightTv = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'titleRightTv'", TextView.class);
    target.view_bootom = Utils.findRequiredView(source, R.id.view_bootom, "field 'view_bootom'");
  }

  @Override
  public void unbind() {
    AlbumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleRightTv = null;
    target.view_bootom = null;
  }
}
