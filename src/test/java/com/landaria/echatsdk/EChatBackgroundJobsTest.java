package com.landaria.echatsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.landaria.echatsdk.utils.EChatNotification2Utils;
import com.solrinor.Fixtures;
import com.solrinor.stubs.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    public void openChat() throws Exception {
        server = ChatServer.start();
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
}
