package com.landaria.echatsdk.utils;

import android.app.NotificationManager;
import android.content.Context;

/** The chat's notification of new messages (id 2019). */
public class EChatNotification2Utils {
    public static final int NOTIFICATION_ID = 2019;
    private final Context context;

    private EChatNotification2Utils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EChatNotification2Utils getInstance(Context context) {
        return new EChatNotification2Utils(context);
    }

    public void cancel() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
