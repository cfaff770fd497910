package com.solrinor.widgets;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given theme whose content is the given layout. The content is set at once, so
 * callers look its views up through getWindow().findViewById before the dialog is first shown.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
