package com.solrinor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.activity.camera.ControlActivity;
import com.solrinor.activity.camera.LiveViewFixture;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.activity.camera.SettingsFixture;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.okhttp.response.RequestListener;
import com.landaria.echatsdk.ChatFixture;
import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.ChatServer;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric: the replacement servers on loopback, then the manifest's launcher
 * (or -Dactivity=class with -Dextras=key=value,... where key:int or key:boolean gives a number or a
 * truth value, key:camera=SID the store's camera SID, key:gateway=SID its gateway SID, key:terminal=SID/SN its
 * terminal SN; with a
 * named screen the user of LauncherApi.seed() is logged in; -Dalarm=SID adds an alarm of the
 * store's camera or gateway SID, which the cloud pushes to the phone; ControlActivity opens the camera -Dsid of
 * the server's store, PlayBackVideoActivity
 * its recording of -Ddate=yyyyMMdd-HH, by default the stand-in camera's first), idles the main looper for -Dseconds, prints the
 * texts on screen and writes a PNG of the window to -Dpng (target/start.png); -Dtap=idName then taps
 * that view and shows the screen it opens (HelpActivity's rlServer: the customer chat).
 * mvn -q test -Dtest=Start [-Dactivity=com.solrinor.activity.WebViewActivity -Dextras=title=Hello]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        ChatServer.start();
        String[] account = LauncherApi.seed().split("/");
        System.out.println("== log in as " + account[0] + " with the password " + account[1]);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (launchers.isEmpty()) {
                throw new IllegalStateException("The manifest has no launcher in the build yet: name a screen with -Dactivity=");
            }
            name = launchers.get(0).activityInfo.name;
        }
        if (!System.getProperty("activity", "").isEmpty()) {
            // The screen before it made the key exchange.
            Fixtures.exchangeKeys(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_HMAC_KEY", new RequestListener() {
                public void requestSuccess(String url, String json, String status, Object tag) {
                }

                public void requestFail(String url, String json, int code, String msg) {
                }
            });
            Fixtures.waitFor(() -> !SpUtil.getShareData("des_key").isEmpty());
            // and the user logged in.
            SettingsFixture.logIn(account[0], account[1]);
            UserInfoBean.getInstance().setDeviceInfoBeanList(JSON.parseArray(ApiServer.store.boundTo(ApiServer.store.devices, account[0]).toJSONString(), DeviceInfoBean.class));
        }
        if (name.equals(ControlActivity.class.getName())) {
            intent = LiveViewFixture.intentFor(LiveViewFixture.camera(System.getProperty("sid", "CAM001"), 1));
        } else if (name.equals(PlayBackVideoActivity.class.getName())) {
            String first = new SimpleDateFormat("yyyyMMdd-HH").format(CameraStandIn.start(ApiServer::desKey).recordings().get(0).start);
            intent = LiveViewFixture.playbackIntentFor(LiveViewFixture.camera(System.getProperty("sid", "CAM001"), 1), System.getProperty("date", first));
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else if (key.endsWith(":boolean")) {
                    intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
                } else if (key.endsWith(":camera")) {
                    intent.putExtra(key.substring(0, key.length() - 7), JSON.parseObject(ApiServer.store.devices.get(value).toJSONString(), DeviceInfoBean.class));
                } else if (key.endsWith(":gateway")) {
                    intent.putExtra(key.substring(0, key.length() - 8), JSON.parseObject(ApiServer.store.gateways.get(value).toJSONString(), DeviceInfoBean.class));
                } else if (key.endsWith(":terminal")) {
                    for (JSONObject terminal : ApiServer.store.terminals.get(value.split("/")[0])) {
                        if (terminal.getString("sn").equals(value.split("/")[1])) {
                            intent.putExtra(key.substring(0, key.length() - 9), JSON.parseObject(terminal.toJSONString(), TerminalInfoBean.class));
                        }
                    }
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "3"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        if (!System.getProperty("alarm", "").isEmpty()) {
            pushAlarm(System.getProperty("alarm"));
        }
        if (!System.getProperty("tap", "").isEmpty()) {
            activity = tap(activity, System.getProperty("tap"));
            name = activity.getClass().getName();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png.getAbsolutePath());
        System.out.println("== the cloud's gateways: " + ApiServer.store.gateways.values() + "\n== their terminals: " + ApiServer.store.terminals);
    }

    /** -Dalarm=SID: the cloud gets a new alarm of the camera or gateway SID and pushes it to the phone, which posts a notice. */
    private static void pushAlarm(String sid) throws Exception {
        JSONObject device = ApiServer.store.devices.containsKey(sid) ? ApiServer.store.devices.get(sid) : ApiServer.store.gateways.get(sid);
        ApiServer.store.addAlarm(device, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Fixtures.runStartedServices();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Fixtures.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        for (Notification notice : shadowOf(manager).getAllNotifications()) {
            System.out.println("== notice: " + notice.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notice.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Taps the view of the id name (-Dtap) and goes on with the screen it opens, for -Dseconds; the
     * chat screen gets its service bound and the page's start played (Robolectric runs no script).
     */
    private static Activity tap(Activity activity, String idName) throws Exception {
        activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        if (EChatChatActivity.class.getName().equals(next.getComponent().getClassName())) {
            ChatFixture.bindService(activity.getApplication());
        }
        Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        if (opened instanceof EChatChatActivity) {
            ChatFixture.playPageStart((EChatChatActivity) opened);
        }
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "3"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return opened;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Nothing draws the window before its picture, so a list's layout animation would be
            // drawn at its start (the rows out of sight): the picture shows the rows at rest.
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
