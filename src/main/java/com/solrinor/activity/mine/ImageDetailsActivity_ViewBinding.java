/*
 * Binds the two annotated button fields of ImageDetailsActivity to views found by id, and nulls
 * them again on unbind.
 */
package com.solrinor.activity.mine;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class ImageDetailsActivity_ViewBinding implements Unbinder {
  private ImageDetailsActivity target;

  @UiThread
  public ImageDetailsActivity_ViewBinding(ImageDetailsActivity target) {
    // Uses the window's decor view as the root searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageDetailsActivity_ViewBinding(ImageDetailsActivity target, View source) {
    this.target = target;

    target.imgbtnRight = Utils.findRequiredViewAsType(source, R.id.imgbtnRight, "field 'imgbtnRight'", ImageButton.class);
    target.shareImg_btn = Utils.findRequiredViewAsType(source, R.id.shareImg_btn, "field 'shareImg_btn'", Button.class);
  }

  @Override
  public void unbind() {
    ImageDetailsActivity target = this.target;
    // Unbind works once; a second call throws because target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgbtnRight = null;
    target.shareImg_btn = null;
  }
}
