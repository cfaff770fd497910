/*
 * Connects and releases the view fields of SafetyCenterActivity for ButterKnife. The constructor
 * finds each bound id under a root view and stores it on the activity, and unbind sets those
 * fields back to null.
 */
package com.solrinor.activity.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class SafetyCenterActivity_ViewBinding implements Unbinder {
    private SafetyCenterActivity target;

    public SafetyCenterActivity_ViewBinding(SafetyCenterActivity target) {
        // Uses the window's decor view as the root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public SafetyCenterActivity_ViewBinding(SafetyCenterActivity target, View source) {
        this.target = target;

        // findRequiredView fails at once with the quoted field name if the layout lacks the id.
        target.rlChangePass = Utils.findRequiredView(source, R.id.rlChangePass, "field 'rlChangePass'");
        target.rlQuestion = Utils.findRequiredView(source, R.id.rlQuestion, "field 'rlQuestion'");
        target.rlEmail = Utils.findRequiredView(source, R.id.rlEmail, "field 'rlEmail'");
        target.tv_mail = Utils.findRequiredViewAsType(source, R.id.tv_mail, "field 'tv_mail'", TextView.class);
        target.rlDisableAccounts = Utils.findRequiredView(source, R.id.rlDisableAccounts, "field 'rlDisableAccounts'");
    }

    @Override
    public void unbind() {
        SafetyCenterActivity target = this.target;
        // unbind works only once; a second call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlChangePass = null;
        target.rlQuestion = null;
        target.rlEmail = null;
        target.tv_mail = null;
        target.rlDisableAccounts = null;
    }
}
