/*
 * Binds TerminalListActivity's grid, pull-to-refresh frame and add button by view id, and clears
 * them again on unbind. The one-argument constructor searches the window's decor view, and the
 * other searches any given root. findRequiredViewAsType throws when a view is missing or has
 * another type, naming the field in its message.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;
import com.solrinor.widgets.MyGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class TerminalListActivity_ViewBinding implements Unbinder {
    private TerminalListActivity target;

    public TerminalListActivity_ViewBinding(TerminalListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TerminalListActivity_ViewBinding(TerminalListActivity target, View source) {
        this.target = target;

        target.myGridView = Utils.findRequiredViewAsType(source, R.id.gateway_device_listview_grid, "field 'myGridView'", MyGridView.class);
        target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrClassicFrameLayout, "field 'ptrClassicFrameLayout'", PtrClassicFrameLayout.class);
        target.imgbtnRight = Utils.findRequiredViewAsType(source, R.id.imgbtnRight, "field 'imgbtnRight'", ImageButton.class);
    }

    @Override
    public void unbind() {
        TerminalListActivity target = this.target;
        // A second unbind throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myGridView = null;
        target.ptrClassicFrameLayout = null;
        target.imgbtnRight = null;
    }
}
