// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves: it times
// each screen from onResume to onPause and logs the duration instead of reporting it.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Long> resumed = new HashMap<String, Long>();

    public static synchronized void onResume(Context context) {
        resumed.put(context.getClass().getName(), System.currentTimeMillis());
    }

    public static void onEvent(Context context, String event) {
        Log.i("MobclickAgent", context.getClass().getSimpleName() + " event " + event);
    }

    public static synchronized void onPause(Context context) {
        Long start = resumed.remove(context.getClass().getName());
        if (start != null) {
            Log.i("MobclickAgent", context.getClass().getSimpleName() + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
