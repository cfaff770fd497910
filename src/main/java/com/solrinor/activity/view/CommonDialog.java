/*
 * Sets the layout in the constructor, so callers can look up its views before show.
 */
package com.solrinor.activity.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 显示给定布局的对话框; 创建时就加载布局, 调用者随即可以从它的窗口查找控件
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        setContentView(layoutRes);
    }
}
