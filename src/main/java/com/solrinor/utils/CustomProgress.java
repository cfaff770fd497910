package com.solrinor.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.solrinor.activity.R;

/**
 * 全局唯一的等待对话框
 */
public class CustomProgress {

    private static Dialog dialog;

    public static void openprogress(Context context, String msg) {
        closeprogress();
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.custom_progress);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void closeprogress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 所在的Activity已关闭
                }
            }
            dialog = null;
        }
    }
}
