package com.solrinor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * EditAccountActivity 的结果: 0 昵称已保存, 1 密码已修改 (记住的密码随之清除), 2 旧密码错误, 3 失败
 */
class EditAccountHandler extends Handler {

    private final EditAccountActivity activity;

    EditAccountHandler(EditAccountActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (msg.what == 0) {
            activity.onBackPressed();
            return;
        }
        final boolean changed = msg.what == 1;
        if (changed) {
            // After a password change the stored user list is reloaded and saved again before the
            // dialog appears.
            activity.userInfos = activity.loadUserList();
            activity.saveUserList();
        }
        // Code 1 gives the changed text, 2 the wrong-old-password text, and any other code the
        // generic request error.
        String message = changed ? activity.getString(R.string.edit_account_pass_changed)
                : msg.what == 2 ? activity.getString(R.string.login_psd_error) : activity.getString(R.string.request_error);
        activity.showMessageDialog(activity, activity.getString(R.string.edit_account_edit_pass), message, null,
                activity.getString(R.string.normal_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.messageDialog.dismiss();
                        // Only a successful change leaves the page when OK is pressed; on an error
                        // the user stays on the form to try again.
                        if (changed) {
                            activity.onBackPressed();
                        }
                    }
                });
    }
}
