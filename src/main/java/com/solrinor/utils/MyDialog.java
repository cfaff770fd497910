package com.solrinor.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.activity.R;

import java.util.List;

/**
 * 通用对话框
 */
public class MyDialog {

    public interface Dialog1Listener {
        void centerOnclick();

        void dismiss();
    }

    public interface Dialog2Listener {
        void rightOnclick();

        void leftOnclick();

        void dismiss();
    }

    public interface Dialog2EditListener {
        void rightOnclick(EditText editText, Dialog dialog);

        void leftOnclick();

        void dismiss();
    }

    public interface DialogListViewtListener {
        void listViewItemOnclick(ListView listView, int position);

        void dismiss();
    }

    public static Dialog getDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        return dialog;
    }

    public static Dialog dialog1Btn(Context context, CharSequence msg, String center, final Dialog1Listener listener) {
        final Dialog dialog = create(context, null, msg, null, center, listener::dismiss);
        dialog.findViewById(R.id.btnLeft).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            listener.centerOnclick();
        });
        dialog.show();
        return dialog;
    }

    public static Dialog dialog2Btn(Context context, CharSequence msg, String left, String right, Dialog2Listener listener) {
        return dialog2Btn(context, msg, left, right, listener, true);
    }

    /**
     * 点对话框外面或返回键不关闭
     */
    public static Dialog dialog2BtnNoClose(Context context, CharSequence msg, String left, String right, Dialog2Listener listener) {
        return dialog2Btn(context, msg, left, right, listener, false);
    }

    /**
     * 只有两个按钮: 操作 (leftOnclick) 和取消 (rightOnclick)
     */
    public static Dialog dialog2BtnV(Context context, String action, String cancel, Dialog2Listener listener) {
        return dialog2Btn(context, null, action, cancel, listener, true);
    }

    private static Dialog dialog2Btn(Context context, CharSequence msg, String left, String right, final Dialog2Listener listener, boolean cancelable) {
        final Dialog dialog = create(context, null, msg, left, right, listener::dismiss);
        dialog.setCancelable(cancelable);
        dialog.findViewById(R.id.btnLeft).setOnClickListener(v -> {
            dialog.dismiss();
            listener.leftOnclick();
        });
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            listener.rightOnclick();
        });
        dialog.show();
        return dialog;
    }

    public static Dialog dialog2BtnEdit(Context context, String title, String hint, String text, String left, String right, Dialog2EditListener listener) {
        return dialog2BtnEdit(context, title, hint, text, 0, left, right, listener);
    }

    /**
     * 带输入框; 右键不关闭, 由 listener 决定
     */
    public static Dialog dialog2BtnEdit(Context context, String title, String hint, String text, int inputType, String left, String right, final Dialog2EditListener listener) {
        final Dialog dialog = create(context, title, null, left, right, listener::dismiss);
        final EditText editText = dialog.findViewById(R.id.etInput);
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        editText.setText(text);
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        dialog.findViewById(R.id.btnLeft).setOnClickListener(v -> {
            dialog.dismiss();
            listener.leftOnclick();
        });
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> listener.rightOnclick(editText, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * 列表选择框, 点一项后关闭
     */
    public static Dialog dialogGateWayList(Context context, List<String> list, final DialogListViewtListener listener) {
        final ListView listView = new ListView(context);
        listView.setBackgroundResource(R.color.dialog_background);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        final Dialog dialog = getDialog(context, listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.listViewItemOnclick(listView, position);
        });
        dialog.setOnDismissListener(d -> listener.dismiss());
        dialog.show();
        return dialog;
    }

    private static Dialog create(Context context, String title, CharSequence msg, String left, String right, final Runnable onDismiss) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.my_dialog);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        if (msg != null) {
            tvMessage.setText(msg);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        ((Button) dialog.findViewById(R.id.btnLeft)).setText(left);
        ((Button) dialog.findViewById(R.id.btnRight)).setText(right);
        dialog.setOnDismissListener(d -> onDismiss.run());
        return dialog;
    }
}
