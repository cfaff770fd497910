/*
 * Provides static helpers for app notifications: checking whether the app may post them, opening
 * the system settings screen for them, posting an alarm notification, cancelling it by id, and
 * estimating whether a package has a running task. sendNotic relies on isAppAlive to choose the
 * tap intent, and it returns a random id that cancelNotification accepts. Each method reads the
 * running Android version to pick its API path.
 */
package com.solrinor.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.solrinor.activity.R;
import com.solrinor.bean.UserInfoBean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

public class NotificationUtils{

    /**
     * 判断通知权限有没有使用权限
     */
    public static boolean isNotificationEnabled(Context context) {

        // Android 4.4 to 7.0 reads the POST_NOTIFICATION app op through reflection. Newer versions
        // ask NotificationManager directly, and older ones always report false.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 24) {//KITKAT这个属性是ancroid 4.4以后才加入的。
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;

            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is static, so the argument to get is ignored. The value is
                // the op number passed to checkOpNoThrow along with this app's uid and package.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                // A reflection failure is only logged, and execution falls through to the final
                // return false.
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT > 24){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        } else {
            return false;
        }

        return false;
    }

    /**
     * 跳转到APP通知管理设置界面
     * @param context
     */
    public static void gotoSet(Context context) {
        Intent intent = new Intent();

        // Each branch targets a different settings screen contract. Android 8.0+ takes the package
        // under the public extra key, 5.0 to 7.x read app_package and app_uid, and older versions
        // open the app details page by package URI.
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            // android 5.0-7.x
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }

        // NEW_TASK is needed when context is not an Activity, as with a service or application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 发送消息通知
     * @param notificationManager 消息管理器
     * @param title 呼叫的标题
     * @param content 消息内容
     * @param mContext 上下文
     * @return 消息的ID
     */
    public static int sendNotic(NotificationManager notificationManager,
                                String title, String content,
                                Context mContext) {
        // 启动这个服务以后,点击消息就可以定位到这个activity
        ComponentName comp = new ComponentName(ConfigInfo.packageName(mContext), "com.solrinor.activity.MainActivity");
        // When isAppAlive reports 0, the launch intent carries isAlarm=true; otherwise the same
        // launcher intent is sent without extras. Both use MAIN/LAUNCHER with the MainActivity
        // component.
        Intent alarmIntent = new Intent();
        // 在没有启动的情况下,点击推送可以启动定位,并且携带bundle
        if(isAppAlive(mContext, "com.solrinor.activity") == 0){
            alarmIntent.setAction(Intent.ACTION_MAIN);
            alarmIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            alarmIntent.setComponent(comp);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAlarm", true);// true 点击显示定位
            alarmIntent.putExtras(bundle);
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            // The launcher's own intent, so the running task is brought to the front as it is.
            alarmIntent.setAction(Intent.ACTION_MAIN);
            alarmIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            alarmIntent.setComponent(comp);
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        // Request code 0 and flags 0 mean an existing PendingIntent for an equal intent is
        // returned unchanged rather than rebuilt. Extras are not compared when deciding equality.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                alarmIntent, 0);

        String channelName = mContext.getString(R.string.alarm_message);
        // The custom ring path is stored per user, keyed by the push ring prefix plus the current
        // user id. Only the pre-8.0 branch uses it.
        String notificationsSoundPath = SpUtil.getShareData(ConfigInfo.pushNotificationRingPath + UserInfoBean.getInstance().getUserID());
        Notification notification;

        // From 8.0 the sound, lights and vibration come from the channel, so the channel is
        // created before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("solrinor_camera_id_channel", channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);

            // setChannelId replaces the "importance" id given to the constructor, so the
            // notification posts to solrinor_camera_id_channel.
            notification = new Notification.Builder(mContext, "importance")
                    .setChannelId("solrinor_camera_id_channel")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.login_logo)
                    .build();
        } else {//兼容旧版本
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            // The sound set here is replaced next, either by the stored ring URI or by the default
            // sound flag.
            builder.setContentTitle(title)
                    .setContentText(content).setContentIntent(pendingIntent)
                    .setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,"5"))
                    .setSmallIcon(R.mipmap.login_logo);

            notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

            // A null or empty stored path falls back to the system default sound. Any other string
            // is parsed as a URI without checking that it exists.
            if (notificationsSoundPath != null && !notificationsSoundPath.equals("")) {
                notification.sound = Uri.parse(notificationsSoundPath);
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            // The LED blinks green, 1000 ms on and 1000 ms off. Default vibration and maximum
            // priority are added on top.
            notification.ledARGB = Color.GREEN;
            notification.ledOffMS=1000;//熄灭时间，毫秒
            notification.ledOnMS =1000;//闪光时间，毫秒
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.priority = NotificationCompat.PRIORITY_MAX;

        }

        Random r = new Random();
        // nextInt(99) yields 0 to 98, so ids run 1 to 99: a draw of 0 gives 1, and 98 gives 99. A
        // send that draws an id already shown replaces that notification.
        int notificationId = r.nextInt(99) + 1;
        notificationManager.notify(notificationId, notification);
        return notificationId;
    }

    /**
     * 根据消息ID取消某个通知
     * @param notificationManager 消息管理器
     * @param notificationId 消息ID
     */
    public static void cancelNotification(NotificationManager notificationManager,
                                          int notificationId) {
        // Takes the id returned by sendNotic. An id with no posted notification has no effect.
        notificationManager.cancel(notificationId);
    }

    /**
     * 判断app是否处于后台
     * @param context app上下文
     * @param packageName 包名
     * @return int 运行状态值: 1 前台, 2 后台, 0 未运行
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the 20 most recent tasks are examined, so a package whose task lies beyond them
        // reports 0.
        List<RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(20);
        // The first entry is treated as the foreground task. An empty list means no task runs.
        if (runningTaskInfos.isEmpty()) {
            return 0;
        }
        // A match on the first task's top activity returns 1. Otherwise any later task with that
        // package returns 2, and no match returns 0. Only topActivity is compared, not the task's
        // base activity.
        if (runningTaskInfos.get(0).topActivity
                .getPackageName().equals(packageName)) {
            return 1;
        } else {
            for (RunningTaskInfo appProcess : runningTaskInfos) {
                if (appProcess.topActivity.getPackageName().equals(packageName)) {
                    return 2;
                }
            }
            return 0;
        }
    }

}
