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
    private final View.OnClickListener listener;

    public ConfirmDialog(Context context, int theme, String title, String content, String cancelText, String okText,
                         View.OnClickListener listener) {
        super(context, theme);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.okText = okText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        show(R.id.confirm_title, title);
        show(R.id.confirm_content, content);
        show(R.id.confirm_cancel, cancelText).setOnClickListener(listener);
        show(R.id.confirm_ok, okText).setOnClickListener(listener);
    }

    private TextView show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) && !(view instanceof Button) || text == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
