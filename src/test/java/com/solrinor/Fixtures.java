package com.solrinor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solrinor.activity.MainActivity;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AES;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.RandomNum;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What tests and the start class share: waiting on the main looper, and the key exchange. */
public class Fixtures {

    /** Idles the main looper until condition holds, at most 30 s (a loaded machine needs the room). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The key exchange as the login screen makes it, signed with hmacKey; the reply goes to listener. */
    public static void exchangeKeys(Activity activity, String hmacKey, RequestListener listener) throws Exception {
        String cv = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        ServiceApI.getInstance().initRSA();
        String exp = ServiceApI.pubKey.getPublicExponent().toString(16);
        String mod = ServiceApI.pubKey.getModulus().toString(16);
        String tm = System.currentTimeMillis() + "";
        SpUtil.putShareData("expLocalPub", exp);
        SpUtil.putShareData("modLocalPub", mod);
        SpUtil.putShareData("key_time", tm);
        Map<String, String> map = new HashMap<>();
        map.put("cl", "android");
        map.put("cv", cv);
        map.put("pv", "2.0");
        map.put("pk", AES.Encrypt(exp + ":" + mod, SHA1Util.hex_hmac_sha1(hmacKey, "androidithink" + cv + "2.0").substring(0, 16)));
        map.put("tm", tm);
        map.put("token", SHA1Util.hex_hmac_sha1(hmacKey, cv + tm + "2.0" + "android"));
        String salt = RandomNum.genRandomNum(8);
        ServiceApI.getInstance().getKey(activity, "test", HttpConstants.Paths.security,
                salt + new Dec_Enc().Encode(ServiceApI.mapToString(map), salt), listener);
    }

    /** The app's task, started from its launcher, as Android lists it to the app (Robolectric lists none). */
    public static void launcherTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /**
     * Runs the services the app has started, as Android would (Robolectric only records them): the
     * push service that the push stand-in starts, for one.
     */
    public static void runStartedServices() throws Exception {
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        }
    }

    /** A finger's drag from the middle of view by dy pixels in moves of 4 px, as its window hands them on. */
    public static void drag(View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int moved = 0; moved <= Math.abs(dy); moved += 4) {
            int action = moved == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + moved, action, x, y + Math.signum(dy) * moved, 0));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + (long) Math.abs(dy), MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
