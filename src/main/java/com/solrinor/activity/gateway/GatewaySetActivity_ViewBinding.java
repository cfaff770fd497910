/*
 * Binds GatewaySetActivity's view fields to the views with matching ids, using Butterknife's Utils
 * lookups, and clears them again in unbind. The one-argument constructor searches the window's
 * decor view, so the activity's content view must already be set. Each lookup is required: a
 * missing id or a view of the wrong type fails with a message naming the field.
 */
package com.solrinor.activity.gateway;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class GatewaySetActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the binding as cleared.
     */
    private GatewaySetActivity target;

    public GatewaySetActivity_ViewBinding(GatewaySetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GatewaySetActivity_ViewBinding(GatewaySetActivity target, View source) {
        this.target = target;

        // rlName, rlRemark and rlAlarm are bound as plain View, so only View methods such as click
        // listeners and setEnabled are available on them.
        target.rlName = Utils.findRequiredView(source, R.id.rlName, "field 'rlName'");
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.rlRemark = Utils.findRequiredView(source, R.id.rlRemark, "field 'rlRemark'");
        target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
        target.tv_ip = Utils.findRequiredViewAsType(source, R.id.tv_ip, "field 'tv_ip'", TextView.class);
        target.tv_mac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tv_mac'", TextView.class);
        target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
        target.rlAlarm = Utils.findRequiredView(source, R.id.rlAlarm, "field 'rlAlarm'");
        target.tv_alarm = Utils.findRequiredViewAsType(source, R.id.tv_alarm, "field 'tv_alarm'", TextView.class);
        target.btn_delete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btn_delete'", Button.class);
        target.imgbtnRight = Utils.findRequiredViewAsType(source, R.id.imgbtnRight, "field 'imgbtnRight'", ImageButton.class);
        target.imgNmaeRight = Utils.findRequiredViewAsType(source, R.id.imgNmaeRight, "field 'imgNmaeRight'", ImageView.class);
        target.imgRemarkRight = Utils.findRequiredViewAsType(source, R.id.imgRemarkRight, "field 'imgRemarkRight'", ImageView.class);
        target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
        target.tv_sid = Utils.findRequiredViewAsType(source, R.id.tv_sid, "field 'tv_sid'", TextView.class);
    }

    @Override
    public void unbind() {
        GatewaySetActivity target = this.target;
        // A second unbind throws IllegalStateException instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field set in the constructor is nulled here, so any use of these views in the
        // activity after unbind meets null.
        target.rlName = null;
        target.tv_name = null;
        target.rlRemark = null;
        target.tv_remark = null;
        target.tv_ip = null;
        target.tv_mac = null;
        target.tv_version = null;
        target.rlAlarm = null;
        target.tv_alarm = null;
        target.btn_delete = null;
        target.imgbtnRight = null;
        target.imgNmaeRight = null;
        target.imgRemarkRight = null;
        target.tv_type = null;
        target.tv_sid = null;
    }
}
