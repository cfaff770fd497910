/*
 * Connects a CameraFrag's view fields to the views found by id under a given root view, and later
 * releases them. The constructor does every lookup up front. The required-view lookups fail at
 * once if an id is missing, and the typed ones also fail if the view has a different class.
 * unbind() sets every bound field back to null and can run only once per binding.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class CameraFrag_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only until unbind(); a null value here means the bindings are already
   * cleared.
   */
  private CameraFrag target;

  public CameraFrag_ViewBinding(CameraFrag target, View source) {
    this.target = target;

    target.imgBtnLeft = Utils.findRequiredViewAsType(source, R.id.imgBtnLeft, "field 'imgBtnLeft'", ImageButton.class);
    target.imgBtnRight = Utils.findRequiredViewAsType(source, R.id.imgBtnRight, "field 'imgBtnRight'", ImageButton.class);
    target.pro_refresh = Utils.findRequiredViewAsType(source, R.id.pro_refresh, "field 'pro_refresh'", ProgressBar.class);
    // Bound as a plain View with no cast, so the field can hold any view type.
    target.llCaermaList = Utils.findRequiredView(source, R.id.llCaermaList, "field 'llCaermaList'");
    // The field name loadmoreList does not match its id, camera_loadmoreList, so a rename on
    // either side must keep this pairing.
    target.loadmoreList = Utils.findRequiredViewAsType(source, R.id.camera_loadmoreList, "field 'loadmoreList'", ListView.class);
    target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrClassicFrameLayout, "field 'ptrClassicFrameLayout'", PtrClassicFrameLayout.class);
    // Both add_layout and home_add_device_btn are kept as plain Views, so only View methods can be
    // used on them without a cast.
    target.add_layout = Utils.findRequiredView(source, R.id.add_layout, "field 'add_layout'");
    target.home_add_device_btn = Utils.findRequiredView(source, R.id.home_add_device_btn, "field 'home_add_device_btn'");
    target.home_buy_device_tv = Utils.findRequiredViewAsType(source, R.id.home_buy_device_tv, "field 'home_buy_device_tv'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.guide_img = Utils.findRequiredViewAsType(source, R.id.guide_img, "field 'guide_img'", ImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.mVideoView, "field 'mVideoView'", VideoView.class);
  }

  @Override
  public void unbind() {
    CameraFrag target = this.target;
    // A second unbind() call throws here instead of quietly nulling fields on a fragment it no
    // longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, and the local copy is used for the
    // rest of the method.
    this.target = null;

    target.imgBtnLeft = null;
    target.imgBtnRight = null;
    target.pro_refresh = null;
    target.llCaermaList = null;
    target.loadmoreList = null;
    target.ptrClassicFrameLayout = null;
    target.add_layout = null;
    target.home_add_device_btn = null;
    target.home_buy_device_tv = null;
    target.tv_title = null;
    target.guide_img = null;
    target.mVideoView = null;
  }
}
