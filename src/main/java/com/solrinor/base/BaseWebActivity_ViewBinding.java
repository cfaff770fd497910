/*
 * Binds the right-hand image button of BaseWebActivity by id on top of the parent class's
 * bindings, and clears it again on unbind. The one-argument constructor binds against the window's
 * decor view.
 */
package com.solrinor.base;

import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.Utils;

import com.solrinor.activity.R;
import com.solrinor.base.html.AbsWebViewActivity_ViewBinding;

public class BaseWebActivity_ViewBinding extends AbsWebViewActivity_ViewBinding {

    private BaseWebActivity target;

    public BaseWebActivity_ViewBinding(BaseWebActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BaseWebActivity_ViewBinding(BaseWebActivity target, View source) {
        super(target, source);

        this.target = target;

        // Throws when the layout has no view with this id or it is not an ImageButton, naming the
        // field in the message.
        target.imgbtnRight = Utils.findRequiredViewAsType(source, R.id.imgbtnRight, "field 'imgbtnRight'", ImageButton.class);
    }

    @Override
    public void unbind() {
        BaseWebActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgbtnRight = null;

        super.unbind();
    }
}
