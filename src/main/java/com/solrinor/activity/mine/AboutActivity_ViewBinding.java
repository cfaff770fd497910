/*
 * Binds the about screen's views into AboutActivity's fields and later clears them. The
 * constructor looks up each id under the source view and checks the type for the TextView and
 * ImageView fields. unbind sets every one of those fields back to null. The instance keeps the
 * activity only until unbind, which may run once.
 */
package com.solrinor.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    public AboutActivity_ViewBinding(AboutActivity target) {
        // Without an explicit root, lookups start at the window's decor view, which contains the
        // whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is not found under source. The quoted name appears
        // in that error to identify the field.
        target.versionTv = Utils.findRequiredViewAsType(source, R.id.versionTv, "field 'versionTv'", TextView.class);
        target.rlWeb = Utils.findRequiredView(source, R.id.rlWeb, "field 'rlWeb'");
        target.rlCall = Utils.findRequiredView(source, R.id.rlCall, "field 'rlCall'");
        target.rlWeibo = Utils.findRequiredView(source, R.id.rlWeibo, "field 'rlWeibo'");
        target.rl_email = Utils.findRequiredView(source, R.id.rl_email, "field 'rl_email'");
        target.server_LL = Utils.findRequiredView(source, R.id.server_LL, "field 'server_LL'");
        target.tv_copyright = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'tv_copyright'", TextView.class);
        target.image_1 = Utils.findRequiredViewAsType(source, R.id.image_1, "field 'image_1'", ImageView.class);
        target.rlWechat = Utils.findRequiredView(source, R.id.rlWechat, "field 'rlWechat'");
        target.rl_backup_1 = Utils.findRequiredView(source, R.id.rl_backup_1, "field 'rl_backup_1'");
        target.tv_backup_1 = Utils.findRequiredViewAsType(source, R.id.tv_backup_1, "field 'tv_backup_1'", TextView.class);
        target.tv_backup_value_1 = Utils.findRequiredViewAsType(source, R.id.tv_backup_value_1, "field 'tv_backup_value_1'", TextView.class);
        target.img_backup_1 = Utils.findRequiredViewAsType(source, R.id.img_backup_1, "field 'img_backup_1'", ImageView.class);
        target.rl_backup_2 = Utils.findRequiredView(source, R.id.rl_backup_2, "field 'rl_backup_2'");
        target.tv_backup_2 = Utils.findRequiredViewAsType(source, R.id.tv_backup_2, "field 'tv_backup_2'", TextView.class);
        target.tv_backup_value_2 = Utils.findRequiredViewAsType(source, R.id.tv_backup_value_2, "field 'tv_backup_value_2'", TextView.class);
        target.img_backup_2 = Utils.findRequiredViewAsType(source, R.id.img_backup_2, "field 'img_backup_2'", ImageView.class);
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared first, so the binding no longer holds the activity once unbind
        // returns.
        this.target = null;

        target.versionTv = null;
        target.rlWeb = null;
        target.rlCall = null;
        target.rlWeibo = null;
        target.rl_email = null;
        target.server_LL = null;
        target.tv_copyright = null;
        target.image_1 = null;
        target.rlWechat = null;
        target.rl_backup_1 = null;
        target.tv_backup_1 = null;
        target.tv_backup_value_1 = null;
        target.img_backup_1 = null;
        target.rl_backup_2 = null;
        target.tv_backup_2 = null;
        target.tv_backup_value_2 = null;
        target.img_backup_2 = null;
    }
}
