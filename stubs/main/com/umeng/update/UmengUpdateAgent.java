// Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves: the app asks it
// to look for a newer release; there is no update service here, so it only logs the request.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check: " + context.getPackageName());
    }
}
