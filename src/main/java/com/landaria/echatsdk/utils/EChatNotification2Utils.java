/*
 * Posts and cancels the chat's new-message notification. Each getInstance call makes a new helper
 * bound to the application context. Both methods use the fixed id 2019, so each notify replaces
 * the earlier notification rather than adding another.
 */
package com.landaria.echatsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.landaria.echatsdk.utils.privacy.I18nUtils;

/** The chat's notification of new messages (id 2019). */
public class EChatNotification2Utils {
    public static final int NOTIFICATION_ID = 2019;
    private static final String CHANNEL_ID = "echat_message";
    private final Context context;

    private EChatNotification2Utils(Context context) {
        // The application context is kept so that holding this helper never keeps an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static EChatNotification2Utils getInstance(Context context) {
        return new EChatNotification2Utils(context);
    }

    /**
     * Posts (or replaces) the notification of the count messages the visitor has not seen: the
     * sender (the staff's common name when empty) and the text of the last one; a tap opens the chat.
     */
    public void notify(String sender, String text, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // An empty sender shows the translated "staffNickName" text instead.
        String title = sender.isEmpty() ? I18nUtils.getInstance(context).getString("staffNickName") : sender;
        Intent intent = new Intent(context, EChatChatActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP reuses
        // the chat screen if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same request code with FLAG_UPDATE_CURRENT reuses one PendingIntent. Android 12 and
        // later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent open = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Notification channels exist from Android 8. Creating the same channel again keeps the
        // importance the user set, and the channel is named after the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setNumber passes the unseen count to launchers that show it, and setAutoCancel removes
        // the notification when it is tapped.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(open);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
