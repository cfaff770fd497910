/*
 * Binds a UserAccountActivity's name label and right-hand text view to their ids under a root
 * view, and nulls both on unbind. A second unbind throws.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class UserAccountActivity_ViewBinding implements Unbinder {
  private UserAccountActivity target;

  public UserAccountActivity_ViewBinding(UserAccountActivity target) {
    // The decor view is the search root, so the content view must be set before this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public UserAccountActivity_ViewBinding(UserAccountActivity target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'tvRight'", TextView.class);
  }

  @Override
  public void unbind() {
    UserAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.tvRight = null;
  }
}
