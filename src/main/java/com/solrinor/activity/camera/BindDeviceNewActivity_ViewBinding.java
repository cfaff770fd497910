/*
 * Binds the device-binding screen's views into a BindDeviceNewActivity and releases them again.
 * The constructors resolve five required ids under the decor view or a given root and assign them
 * to the target, casting the radar and the list to their types. unbind() nulls those same five
 * fields and works only once per binding object.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;
import com.solrinor.widgets.RadarViewGroup;

public class BindDeviceNewActivity_ViewBinding implements Unbinder {
  private BindDeviceNewActivity target;

  public BindDeviceNewActivity_ViewBinding(BindDeviceNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindDeviceNewActivity_ViewBinding(BindDeviceNewActivity target, View source) {
    this.target = target;

    target.ll_eth = Utils.findRequiredView(source, R.id.ll_eth, "field 'll_eth'");
    target.ll_wifi = Utils.findRequiredView(source, R.id.ll_wifi, "field 'll_wifi'");
    target.radar = Utils.findRequiredViewAsType(source, R.id.radar, "field 'radar'", RadarViewGroup.class);
    target.list_eth = Utils.findRequiredViewAsType(source, R.id.list_eth, "field 'list_eth'", ListView.class);
    // The container rows and the QR entry are kept as plain Views; only the radar and the list are
    // cast.
    target.goToQr_ll = Utils.findRequiredView(source, R.id.goToQr_ll, "field 'goToQr_ll'");
  }

  @Override
  public void unbind() {
    BindDeviceNewActivity target = this.target;
    // A second call finds the target already null and fails here rather than writing to a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_eth = null;
    target.ll_wifi = null;
    target.radar = null;
    target.list_eth = null;
    target.goToQr_ll = null;
  }
}
