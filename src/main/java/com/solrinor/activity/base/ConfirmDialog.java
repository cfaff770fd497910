/*
 * Builds a confirm dialog from plain strings and listeners, then lays them out in onCreate. Both
 * constructors only store values. The views are filled when the dialog is created, and show sets
 * each text and hides the fields that have none.
 */
package com.solrinor.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrinor.activity.R;

/**
 * 确认对话框: 标题, 内容, 取消和确定按钮; 按钮的点击交给调用者的监听器 (按钮 id 为 confirm_cancel / confirm_ok)
 */
public class ConfirmDialog extends Dialog {

    private final String title, content, cancelText, okText;
    private final View.OnClickListener listener, cancelListener;

    public ConfirmDialog(Context context, int theme, String title, String content, String cancelText, String okText,
                         View.OnClickListener listener) {
        super(context, theme);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.okText = okText;
        this.listener = listener;
        // With this constructor one listener serves both buttons, so it must tell them apart by
        // view id, confirm_cancel or confirm_ok.
        this.cancelListener = listener;
    }

    /** 只有一句询问 (message) 的对话框 (type: 对话框的种类, 如 "exit"): 取消和确定各有自己的监听器 */
    public ConfirmDialog(Context context, int theme, String title, String content, String message, String cancelText,
                         View.OnClickListener okListener, View.OnClickListener cancelListener, String type) {
        super(context, theme);
        this.title = title;
        // An empty content falls back to message, e.g. content "" and message "Exit?" show
        // "Exit?"; the ok label always comes from R.string.ok.
        this.content = TextUtils.isEmpty(content) ? message : content;
        this.cancelText = cancelText;
        this.okText = context.getString(R.string.ok);
        this.listener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before show looks up views, or findViewById would find nothing.
        setContentView(R.layout.dialog_confirm);
        show(R.id.confirm_title, title);
        show(R.id.confirm_content, content);
        show(R.id.confirm_cancel, cancelText).setOnClickListener(cancelListener);
        show(R.id.confirm_ok, okText).setOnClickListener(listener);
    }

    private TextView show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // && binds tighter than ||: a view is hidden when its text is null, or when the text is
        // empty and the view is not a Button, so an empty button label still leaves the button
        // visible.
        view.setVisibility(TextUtils.isEmpty(text) && !(view instanceof Button) || text == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
