package com.solrinor.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/** 把设备的 MAC 地址复制到剪贴板 */
class CopyMacClickListener implements View.OnClickListener {

    private final EditDevInfoActivity activity;

    CopyMacClickListener(EditDevInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // setPrimaryClip replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText("mac", activity.macAddress));
        Toast.makeText(activity, R.string.dev_about_copied, Toast.LENGTH_SHORT).show();
    }
}
