package com.landaria.echatsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.landaria.echatsdk.utils.EChatNotification2Utils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.solrinor.Fixtures;
import com.solrinor.stubs.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat SDK does beside the page (notifications, the H5 bundle update, visitor events, logs)
 * against the replacement chat server, with the chat opened as in the screen's tests ({@link ChatFixture}).
 */
@RunWith(RobolectricTestRunner.class)
public class EChatBackgroundJobsTest {

    private ChatServer server;
    private ActivityController<EChatChatActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = ChatServer.start();
    }

    private void openChat() throws Exception {
        controller = ChatFixture.openChat();
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 2));
    }

    @After
    public void closeChat() throws Exception {
        ChatManager.getInstance().close();
        ChatServer.stop();
    }

    @Test
    public void staffMessageWithTheChatInTheBackgroundPostsANotificationClearedOnReturn() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        openChat();
        controller.pause().stop();

        server.sendStaffMessage(ChatCore.getInstance().getVisitorId(), "Are you still there?");
        assertTrue(Fixtures.waitFor(() -> shadowOf(manager).getNotification(EChatNotification2Utils.NOTIFICATION_ID) != null));
        Notification notification = shadowOf(manager).getNotification(EChatNotification2Utils.NOTIFICATION_ID);
        assertEquals(ChatServer.STAFF_NAME, shadowOf(notification).getContentTitle().toString());
        assertEquals("Are you still there?", shadowOf(notification).getContentText().toString());
        assertEquals(EChatChatActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.restart();
        assertNull(shadowOf(manager).getNotification(EChatNotification2Utils.NOTIFICATION_ID));
        assertEquals(0L, (long) EChatSDK.getUnReadCount());
    }

    @Test
    public void h5UpdateWithANewerVersionUnpacksAndReloadsThePage() throws Exception {
        server.h5.release("1.0.0.1", "visitor/sdk/chat.html", "<html><body>Chat 1.0.0.1</body></html>");
        openChat();
        assertPageUpdatedTo("1.0.0.1");
        assertEquals("[/standard/release.json, /standard/1.0.0.0/1.0.0.1/update.zip]", server.h5.requests.toString());
    }

    @Test
    public void h5UpdateFromAVersionTheServerNoLongerHoldsTakesTheFullBundle() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("EChatConfig", Context.MODE_PRIVATE).edit()
                .putString("h5CurrentVersion", "0.9.0.0").commit();
        server.h5.release("1.0.0.1", "visitor/sdk/chat.html", "<html><body>Chat 1.0.0.1</body></html>");
        openChat();
        assertPageUpdatedTo("1.0.0.1");
        assertEquals("[/standard/release.json, /standard/0.9.0.0/1.0.0.1/update.zip, /standard/1.0.0.1/sdk-static.zip]",
                server.h5.requests.toString());
    }

    /** The page reloaded from the unpacked bundle of the version. */
    private void assertPageUpdatedTo(String version) throws Exception {
        ShadowWebView webView = shadowOf(controller.get().getWebView());
        assertTrue(Fixtures.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return webView.getReloadInvocations() > 0;
        }));
        H5ResAutoUpdateUtils h5 = H5ResAutoUpdateUtils.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(version, h5.getVersion());
        File page = new File(Uri.parse(h5.getUrl()).getPath());
        assertEquals("<html><body>Chat " + version + "</body></html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
    }
}
