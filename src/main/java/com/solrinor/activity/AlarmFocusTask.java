/*
 * Adds no code: every argument goes to ShowDialogTask, which holds all of the behaviour.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.widget.EditText;

/** 输入框的键盘: 对话框打开 ("open") 时弹出, 否则收起 */
class AlarmFocusTask extends ShowDialogTask {

    AlarmFocusTask(Activity activity, EditText edit, String state) {
        super(activity, edit, state);
    }
}
