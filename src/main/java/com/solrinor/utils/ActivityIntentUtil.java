/*
 * Starts activities by class from code that holds only a Context; readyGoForResult casts the
 * context to Activity, so any other Context throws ClassCastException.
 */
package com.solrinor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 从适配器等非Activity处启动界面
 */
public class ActivityIntentUtil {

    public static void readyGo(Context context, Class<?> clazz) {
        context.startActivity(new Intent(context, clazz));
    }

    /** context 必须是 Activity, 结果回到它的 onActivityResult */
    public static void readyGoForResult(Context context, Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        // With a null bundle the activity starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
