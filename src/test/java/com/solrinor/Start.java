package com.solrinor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landaria.echatsdk.ChatFixture;
import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.solrinor.activity.camera.LiveViewFixture;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.activity.camera.SettingsFixture;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SimInfoBean;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.stubs.ChatServer;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric: the replacement servers on loopback with the data that
 * {@link LauncherApi#seed()} offers (it prints the account to log in with), then the manifest's
 * launcher (or -Dactivity=class with -Dextras=key=value,... where key:int or key:boolean gives a
 * number or a truth value, key:camera=SID the store's camera SID, key:gateway=SID its gateway SID,
 * key:terminal=SID/SN its terminal SN, key:sim=SID the 4G card of the store's camera SID, key:user=x the logged-in user's information; with a named screen the user of LauncherApi.seed() is logged
 * in; PlayBackVideoActivity opens the recording of -Ddate=yyyyMMdd-HH of the camera -Dsid, by
 * default the stand-in camera's first), idles the main looper for -Dseconds, does what -Dsteps says
 * as a user would (following the screens the app opens and closes), then with -Dalarm=SID adds an
 * alarm of the store's camera or gateway SID, which the cloud pushes to the phone; prints the texts
 * on screen and writes a PNG of the window to -Dpng (target/start.png); -Dtap=idName is a last step
 * (HelpActivity's rlServer: the customer chat, whose service is bound and page's start played, as
 * Robolectric runs no script); -Dparent=class starts the screen as a page of that activity group.
 * mvn -q test -Dtest=Start [-Dactivity=com.solrinor.activity.WebViewActivity -Dextras=title=Hello]
 * mvn -q test -Dtest=Start -Dsteps=btnLogin,ok_btn,edUserName=demo,edPassword=demo1234,btnLogin,camera_loadmoreList#0
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Test
    public void start() throws Exception {
        ApiServer.start();
        ChatServer.start();
        String[] account = LauncherApi.seed().split("/");
        System.out.println("== log in as " + account[0] + " with the password " + account[1]);
        Fixtures.launcherTask();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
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
            // The older add-device screens leave the Wi-Fi they were given there (-DnetName, -DnetPassWord, -DnetType).
            UserInfoBean.getInstance().setNetName(System.getProperty("netName"));
            UserInfoBean.getInstance().setNetPassWord(System.getProperty("netPassWord"));
            UserInfoBean.getInstance().setNetType(System.getProperty("netType"));
            snapshots(account[0]);
        }
        if (name.equals(PlayBackVideoActivity.class.getName())) {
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
                } else if (key.endsWith(":sim")) {
                    intent.putExtra(key.substring(0, key.length() - 4), JSON.parseObject(ApiServer.store.devices.get(value).getString("simInfoBean"), SimInfoBean.class));
                } else if (key.endsWith(":user")) {
                    intent.putExtra(key.substring(0, key.length() - 5), UserInfoBean.getInstance());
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
        Deque<Activity> screens = new ArrayDeque<>();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        if (!System.getProperty("parent", "").isEmpty()) {
            // A page of an activity group (the older MainTabActivity) runs inside it, its parent.
            shadowOf(controller.get()).setParent(Robolectric.buildActivity(Class.forName(System.getProperty("parent")).asSubclass(Activity.class)).setup().get());
        }
        screens.push(oriented(controller).setup().get());
        follow(screens);
        for (String step : (System.getProperty("steps", "") + "," + System.getProperty("tap", "")).split(",")) {
            if (!step.isEmpty()) {
                act(screens.peek(), step);
                follow(screens);
            }
        }
        Activity activity = screens.peek();
        name = activity.getClass().getName();
        if (!System.getProperty("alarm", "").isEmpty()) {
            pushAlarm(System.getProperty("alarm"));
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

    /** The phone's album holds the account's snapshots: three taken yesterday, two today. */
    private static void snapshots(String uid) throws Exception {
        for (int i = 0; i < 5; i++) {
            File file = new File(ConfigInfo.ScreenShotPath + uid, "snapshot" + i + ".png");
            file.getParentFile().mkdirs();
            Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            picture.eraseColor(i < 3 ? Color.rgb(70, 110, 160) : Color.rgb(90, 150, 90));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 - (i < 3 ? 86400 : 0) - 60 * i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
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
     * Idles -Dseconds, then goes where the app went, as Android would: a screen that finished
     * leaves, one that the app started opens on top.
     */
    private static void follow(Deque<Activity> screens) throws Exception {
        turn(screens.peek());
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "3"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            if (type == EChatChatActivity.class) {
                ChatFixture.bindService(RuntimeEnvironment.getApplication());
            }
            screens.push(oriented(Robolectric.buildActivity(type, next)).setup().get());
            if (type == EChatChatActivity.class) {
                ChatFixture.playPageStart((EChatChatActivity) screens.peek());
            }
            System.out.println("== opened " + type.getSimpleName());
        }
        for (Iterator<Activity> i = screens.iterator(); i.hasNext(); ) {
            if (i.next().isFinishing() && screens.size() > 1) {
                i.remove();
            }
        }
        if (next != null) {
            follow(screens);
        }
    }

    /**
     * The screen with the orientation its manifest entry asks for, as the platform gives it
     * (Robolectric leaves it unset); the display turns when the screen asks for another.
     */
    private static <T extends Activity> ActivityController<T> oriented(ActivityController<T> controller) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        controller.get().setRequestedOrientation(app.getPackageManager().getActivityInfo(new ComponentName(app, controller.get().getClass()), 0).screenOrientation);
        controllers.put(controller.get(), controller);
        return controller;
    }

    private static void turn(Activity screen) {
        boolean land = screen.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int asked = screen.getRequestedOrientation();
        if (land ? asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
            controllers.get(screen).configurationChange();
        }
    }

    /** One step of -Dsteps on the screen or its shown dialog: id=text types into the view, id#n taps row n of a list, id taps the view. */
    private static void act(Activity screen, String step) {
        String id = step.split("[=#]")[0];
        int viewId = screen.getResources().getIdentifier(id, "id", screen.getPackageName());
        View view = screen.findViewById(viewId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(viewId);
        }
        if (view == null) {
            throw new IllegalArgumentException(screen.getClass().getSimpleName() + " has no view " + id);
        }
        if (step.contains("=")) {
            ((TextView) view).setText(step.substring(step.indexOf('=') + 1));
        } else if (step.contains("#")) {
            int row = Integer.parseInt(step.substring(step.indexOf('#') + 1));
            if (view instanceof RecyclerView) {
                ((RecyclerView) view).findViewHolderForAdapterPosition(row).itemView.performClick();
                return;
            }
            AdapterView<?> list = (AdapterView<?>) view;
            list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        } else {
            view.performClick();
        }
    }

    private static void printTexts(View view) {
        String page = view instanceof WebView && view.isShown() ? shadowOf((WebView) view).getLastLoadedUrl() : null;
        if (page != null && page.startsWith("http")) {
            // Robolectric's WebView lays out and draws no page: its text is fetched as a browser would.
            try (Scanner html = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A")) {
                System.out.println(html.next().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            } catch (Exception e) {
                System.out.println(page + ": " + e);
            }
        }
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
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
