/*
 * Timer task that shows or hides the soft keyboard for one edit field, scheduled to run after a
 * dialog opens or closes.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/** 对话框打开 ("open") 后弹出输入框的键盘, 否则收起 */
class ShowDialogTask extends TimerTask {

    private final Activity activity;
    private final EditText edit;
    private final String state;

    ShowDialogTask(Activity activity, EditText edit, String state) {
        this.activity = activity;
        this.edit = edit;
        this.state = state;
    }

    @Override
    public void run() {
        // Timer tasks run on the timer thread, so the keyboard calls are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any other state, null included, hides the keyboard; when showing, focus is
                // requested first so the keyboard attaches to this field.
                if ("open".equals(state)) {
                    edit.requestFocus();
                    imm.showSoftInput(edit, 0);
                } else {
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
            }
        });
    }
}
