package com.solrinor.activity.home;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.HomeActivity;
import com.solrinor.activity.R;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in account of the replacement cloud with a camera and a gateway (as the login screen
 * leaves it: keys exchanged, user id and token saved), and a tab hosted as HomeActivity hosts it.
 */
public class MessagesFixture {
    public static JSONObject camera;
    public static JSONObject gateway;

    public static void logIn(String uid) throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount(uid, "secret1");
        camera = LauncherApi.camera("CAM001", "Porch", 1);
        gateway = LauncherApi.camera("GW001", "Hall gateway", 1);
        camera.put("img", "CAM001.png");
        ApiServer.store.images.put("CAM001.png", snapshot());
        ApiServer.store.devices.put("CAM001", camera);
        ApiServer.store.gateways.put("GW001", gateway);
        ApiServer.store.bind("CAM001", uid, true);
        ApiServer.store.bind("GW001", uid, true);
        final boolean[] done = new boolean[1];
        Fixtures.exchangeKeys(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_HMAC_KEY", new RequestListener() {
            public void requestSuccess(String url, String json, String status, Object tag) {
                done[0] = true;
            }

            public void requestFail(String url, String json, int code, String msg) {
                done[0] = true;
            }
        });
        Fixtures.waitFor(() -> done[0]);
        SpUtil.putShareData("USER_id", uid);
        SpUtil.putShareData("token", "token-of-" + uid);
    }

    /** Waits for the replies still on their way, which close the wait dialog (it is static: it outlives the test). */
    public static void settle() throws InterruptedException {
        Fixtures.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A 400x240 picture, as a camera's snapshot. */
    private static byte[] snapshot() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The page of this type in the app's HomeActivity, made the visible page by a tap on its tab. */
    public static <T extends Fragment> T host(Class<T> type) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.xvpContainer)).getAdapter();
        int[] tabs = { R.id.rb_01, R.id.rb_02, R.id.rb_03, R.id.rb_04, R.id.rb_05 };
        for (int i = 0; i < pages.getCount(); i++) {
            if (type.isInstance(pages.getItem(i))) {
                home.findViewById(tabs[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return type.cast(pages.getItem(i));
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
