// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. The replacement
// server pushes a message with deliver(): the agent starts each service of the app that the
// manifest registers for UmengBaseIntentService.ACTION_RECEIVE, with the message JSON in "body".
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import org.json.JSONObject;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        Log.i("PushAgent", "app started: " + context.getPackageName());
    }

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
    }

    /** Quiet hours and merging only shape how the SDK shows notifications; this stand-in shows none. */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        Log.i("PushAgent", "no disturb " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
    }

    public void setMuteDurationSeconds(int seconds) {
        Log.i("PushAgent", "mute " + seconds + " s");
    }

    public void setMergeNotificaiton(boolean merge) {
        Log.i("PushAgent", "merge " + merge);
    }

    /** Hands a pushed message to the app's registered push services. */
    public void deliver(JSONObject message) {
        Intent query = new Intent(UmengBaseIntentService.ACTION_RECEIVE).setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(query, 0)) {
            Intent intent = new Intent(query).setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
            intent.putExtra("body", message.toString());
            context.startService(intent);
        }
    }
}
