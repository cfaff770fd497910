/*
 * Dialog with the MyDialog style and the dialog_loading layout, showing a message line and a
 * spinner. Text goes through setMessage and spinner visibility through setMode. setStyle, setType,
 * setProgressMode and setTipType all forward to setMode, so the five mode setters act the same,
 * and setTipText forwards to setMessage.
 */
package com.solrinor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrinor.activity.R;

/**
 * 加载对话框: 转圈 (模式 0) 或只显示文字 (其它模式) 和一行提示
 */
public class LoadingDialog extends Dialog {

    private final TextView messageText;
    private final ProgressBar progress;

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_loading);
        messageText = (TextView) findViewById(R.id.tvMessage);
        progress = (ProgressBar) findViewById(R.id.loading_progress);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setMode(int mode) {
        // Only mode 0 shows the spinner. Any other value, such as 1 or -1, sets it GONE, so it
        // also takes no space.
        progress.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    }

    public void setStyle(int style) {
        setMode(style);
    }

    public void setType(int type) {
        setMode(type);
    }

    public void setProgressMode(int mode) {
        setMode(mode);
    }

    public void setTipType(int type) {
        setMode(type);
    }

    public void setTipText(String text) {
        setMessage(text);
    }
}
