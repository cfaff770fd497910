/*
 * Robolectric tests of the chat SDK's background work, each run against a ChatServer started
 * before the test and stopped after it. Most tests open the chat through ChatFixture and wait for
 * ChatCore status 2. They then drive the server (staff messages, queue, robot, transfer, closing)
 * or the page bridge (restartChat, pageReady, getUnReadMessage, disconnect). Fixtures.waitFor then
 * waits for the effect on ChatCore, the toolbar title, the WebView's javascript: URLs,
 * notifications or the server's records. The SDK's singletons outlive a test, so
 * ChatFixture.freshSdk resets them and closeChat shuts the ChatManager before the server stops.
 */
package com.landaria.echatsdk;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.data.LogDBUtils;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.VisEvt;
import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.landaria.echatsdk.ui.interfaces.WebViewJavascriptBridge;
import com.landaria.echatsdk.utils.EChatMessageSubscription;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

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

    /**
     * One server per test; tests set its switches (staffOnline, robotNickname, workOrders, h5
     * releases) before or during the chat.
     */
    private ChatServer server;
    /**
     * Set by openChat, or directly from ChatFixture.openChat; bridge, pageGets, pageCallsAfter and
     * assertPageUpdatedTo all read this activity's WebView.
     */
    private ActivityController<EChatChatActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = ChatServer.start();
    }

    private void openChat() throws Exception {
        controller = ChatFixture.openChat();
        // Status 2 is the status the tests expect once a staff is online (see the later wait after
        // staffOnline is set); the test fails here if waitFor returns false.
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 2));
    }

    @After
    public void closeChat() throws Exception {
        // Runs after every test, including those that never opened the chat: it closes the
        // ChatManager singleton, then the static server.
        ChatManager.getInstance().close();
        ChatServer.stop();
    }

    @Test
    public void staffMessageWithTheChatInTheBackgroundPostsANotificationClearedOnReturnAndReachesTheSubscriber() throws Exception {
        // Fetched first, so its shadow can be asked later for the notification.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        openChat();
        List<EChatMessageSubscription.Message> heard = new ArrayList<>();
        // Subscribed before the activity stops, so the staff's text is heard while the chat is in
        // the background.
        EChatMessageSubscription.getInstance().registerListener(RuntimeEnvironment.getApplication(), heard::add)
                .subscribe(EChatMessageSubscription.TEXT_MSG);
        // Pausing and stopping the activity puts the chat in the background, where an incoming
        // message turns into a notification.
        controller.pause().stop();

        server.sendStaffMessage(ChatCore.getInstance().getVisitorId(), "Are you still there?");
        // A wait is needed because the message comes over the server connection on another thread.
        assertTrue(Fixtures.waitFor(() -> shadowOf(manager).getNotification(EChatNotification2Utils.NOTIFICATION_ID) != null));
        Notification notification = shadowOf(manager).getNotification(EChatNotification2Utils.NOTIFICATION_ID);
        assertEquals(ChatServer.STAFF_NAME, shadowOf(notification).getContentTitle().toString());
        assertEquals("Are you still there?", shadowOf(notification).getContentText().toString());
        // The message counts as unread while the screen is away.
        assertEquals(1L, (long) EChatSDK.getUnReadCount());
        // Tapping the notification opens the chat screen.
        assertEquals(EChatChatActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Bringing the activity back must clear the notification and the unread count, and the
        // subscriber must have heard the message exactly once.
        controller.restart();
        assertNull(shadowOf(manager).getNotification(EChatNotification2Utils.NOTIFICATION_ID));
        assertEquals(0L, (long) EChatSDK.getUnReadCount());
        assertEquals(1, heard.size());
        assertEquals(ChatServer.STAFF_NAME + ": Are you still there?", heard.get(0).getTitle() + ": " + heard.get(0).getContent());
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
                .putString("h5CurrentVersion", "1.0.0.5").commit();
        server.h5.release("1.0.1.0", "visitor/sdk/chat.html", "<html><body>Chat 1.0.1.0</body></html>");
        openChat();
        assertPageUpdatedTo("1.0.1.0");
        assertEquals("[/standard/release.json, /standard/1.0.0.5/1.0.1.0/update.zip, /standard/1.0.1.0/sdk-static.zip]",
                server.h5.requests.toString());
    }

    @Test
    public void crashIsCapturedAndItsLogUploadedWhenTheChatConnects() throws Exception {
        // Only the SDK is started, not the chat, so the crash is recorded at a time when nothing
        // can upload it.
        ChatFixture.freshSdk();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("chat test crash");
        });
        crashing.start();
        // join waits for the thread to die and its uncaught exception to be recorded before the
        // log table is read.
        crashing.join();
        // One log, stored with the uploaded flag false.
        assertEquals(1, LogDBUtils.getInstance().getLogMessage(false, null).size());

        openChat();
        // Connecting the chat uploads it, after which the same log is listed with the flag true.
        assertTrue(Fixtures.waitFor(() -> LogDBUtils.getInstance().getLogMessage(true, null).size() == 1));
        // The server keeps uploaded logs as bytes; the single one must contain the exception's
        // message.
        String log = new String(server.api.logs.values().iterator().next(), StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.IllegalStateException: chat test crash"));
    }

    @Test
    public void sdkPublicCallsReachTheServer() throws Exception {
        openChat();
        String visitorId = ChatCore.getInstance().getVisitorId();
        List<String> replies = new ArrayList<>();
        VisEvt visEvt = new VisEvt();
        visEvt.eventId = "viewed-camera";
        // Both calls answer through callbacks that may come back in either order.
        EChatSDK.sendVisEvt(visEvt, (ok, info) -> replies.add("visEvt " + ok));
        EChatSDK.getInstance().visitorLogin("vip42", "Ann", "", (ok, info) -> replies.add("login " + ok));
        assertTrue(Fixtures.waitFor(() -> replies.size() == 2));
        assertTrue(server.api.visitorEvents.get(visitorId).get(0).contains("viewed-camera"));
        assertEquals("vip42", server.api.vips.get(visitorId));
        EChatSDK.getInstance().visitorLogout("", "", (ok, info) -> replies.add("logout " + ok));
        assertTrue(Fixtures.waitFor(() -> replies.size() == 3));
        // Sorted because the callbacks' order is not fixed.
        assertEquals("[login true, logout true, visEvt true]", replies.stream().sorted().collect(Collectors.toList()).toString());
        // Logging out removes the VIP id recorded at login.
        assertNull(server.api.vips.get(visitorId));
        // The overload with a talk id sends it along; the server records it as a " talkId=T42"
        // suffix on the second event.
        EChatSDK.sendVisEvt("T42", visEvt, (ok, info) -> replies.add("talk visEvt " + ok));
        assertTrue(Fixtures.waitFor(() -> replies.size() == 4));
        assertTrue(server.api.visitorEvents.get(visitorId).get(1).endsWith(" talkId=T42"));

        ChatServer.Visitor visitor = server.visitor(visitorId);
        // Starting another route makes the visitor send an event with changeRoute 1.
        EChatSDK.startOtherRouteChat(controller.get(), new ChatParamConfig());
        assertTrue(Fixtures.waitFor(() -> visitor.events.stream().anyMatch(event -> "1".equals(String.valueOf(event.get("changeRoute"))))));
        // updateVisitorData only stores the data here; closeEChat returns 1 and the server sees
        // the chat end.
        EChatSDK.updateVisitorData("camera=CAM001", "plan=basic");
        assertEquals(1, EChatSDK.getInstance().closeEChat());
        assertTrue(Fixtures.waitFor(() -> visitor.chatEnded));

        // The new visitor data go with the next handshake: the page's restart of the chat.
        bridge().callEchatNativeConnect("{\"functionName\":\"restartChat\"}");
        assertTrue(Fixtures.waitFor(() -> "camera=CAM001".equals(visitor.handshake.get("metaData"))));
        assertEquals("plan=basic", visitor.handshake.get("myData"));
    }

    @Test
    public void theChatAsksThePhoneWhetherItsStorageIsAllowed() throws Exception {
        ChatFixture.freshSdk();
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Denied first, then granted, so the same ChatCore call must follow the app's permissions
        // both ways.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        org.junit.Assert.assertFalse(ChatCore.getInstance().isPermissionGranted());// a chat that ends leaves the uploads alone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        assertTrue(ChatCore.getInstance().isPermissionGranted());
    }

    @Test
    public void networkChangeReachesThePage() throws Exception {
        openChat();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the broadcast should make the screen report NETWORK_NO and
        // isNetworkConnected 0 to the page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String calls = pageCallsAfter(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        // The page call carries JSON inside a JavaScript string, so its quotes arrive escaped: the
        // literal matches networkChange\",\"value\":\"NETWORK_NO in the URL.
        assertTrue(calls, calls.contains("networkChange\\\",\\\"value\\\":\\\"NETWORK_NO"));
        assertTrue(calls, calls.contains("isNetworkConnected\\\",\\\"value\\\":0"));

        // A connected Wi-Fi network should now be reported as NETWORK_WIFI and 1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        calls = pageCallsAfter(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(calls, calls.contains("networkChange\\\",\\\"value\\\":\\\"NETWORK_WIFI"));
        assertTrue(calls, calls.contains("isNetworkConnected\\\",\\\"value\\\":1"));
    }

    @Test
    public void serverStatesReachTheScreen() throws Exception {
        openChat();
        TextView title = controller.get().findViewById(R.id.toolbar_title);
        String visitorId = ChatCore.getInstance().getVisitorId();
        List<EChatMessageSubscription.Message> heard = new ArrayList<>();
        EChatMessageSubscription.getInstance().registerListener(RuntimeEnvironment.getApplication(), heard::add)
                .subscribe(EChatMessageSubscription.WAIT_POSTION_MSG);

        // Queue position 2 should give status 4 and a WAIT_POSTION_MSG carrying position 2.
        server.queue(visitorId, 2);
        boolean queued = Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 4 && heard.size() == 1);
        // The message names both values, so a failure shows which one was missing.
        assertTrue("status " + ChatCore.getInstance().getChatStatus() + ", heard " + heard.size(), queued);
        assertEquals(2, heard.get(0).getPostion());
        server.robot(visitorId);
        // When a robot takes the talk, the status becomes 7 and the title "Customer service".
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 7 && "Customer service".equals(title.getText().toString())));
        server.leaveMessage(visitorId);
        assertTrue(Fixtures.waitFor(() -> "Leave a message".equals(title.getText().toString())));
        server.transfer(visitorId, 8, "Bob");
        // A transfer to Bob replaces the staff nickname in the SDK's global data.
        assertTrue(Fixtures.waitFor(() -> "Bob".equals(ChatConfigStore.getSDKGlobeData().staffNickName)));

        String renamed = server.changeVisitorId(visitorId);
        // The SDK must adopt the id the server assigns, and the server must reach the visitor
        // under it.
        assertTrue(Fixtures.waitFor(() -> renamed.equals(ChatCore.getInstance().getVisitorId()) && server.reaches(renamed)));
        server.sendStaffMessage(renamed, "Now under your new id");
        // A message sent to the new id is stored under that id in the local repository.
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getWebSocketMessageRepository()
                .getWebSocketMessagesBySync(renamed, true).stream().anyMatch(message -> message.getData().contains("Now under your new id"))));

        server.endChat(renamed);
        assertTrue(Fixtures.waitFor(() -> "Chat ended".equals(title.getText().toString())));
        // Status 5 once the server has ended the talk.
        assertEquals(5, ChatCore.getInstance().getChatStatus());
    }

    @Test
    public void companySettingsAndServiceClosingReachTheScreen() throws Exception {
        // Set before opening, so the robot's name becomes the title.
        server.robotNickname = "Robbie";
        openChat();
        TextView title = controller.get().findViewById(R.id.toolbar_title);
        String visitorId = ChatCore.getInstance().getVisitorId();
        server.robot(visitorId);
        assertTrue(Fixtures.waitFor(() -> "Robbie".equals(title.getText().toString())));

        server.useWorkOrders();
        // Work-order mode gives status 15 and drops the connection.
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 15 && !ChatManager.getInstance().isConnected()));
        bridge().callEchatNativeConnect("{\"functionName\":\"restartChat\"}");
        // After the page restarts the chat, the SDK holds a work-order token, the one the server
        // issued for this visitor.
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getWorkOrderToken() != null && ChatCore.getInstance().getChatStatus() == 15));
        assertEquals(server.visitor(visitorId).workOrderToken, ChatCore.getInstance().getWorkOrderToken().token);

        server.workOrders = false;
        server.staffOnline = false;
        // No staff, no work orders and offlineBox 0 should give status 11 with the offline title.
        server.offlineBox = 0;
        bridge().callEchatNativeConnect("{\"functionName\":\"restartChat\"}");
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 11 && "Customer service is offline".equals(title.getText().toString())));

        server.sendStaffMessage(visitorId, "We are back at nine");
        // A staff message followed by the service closing ends at status 9; restarting is then
        // refused with status 13 and no connection.
        server.closeService("Closed until nine");
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 9 && "Customer service".equals(title.getText().toString())));
        bridge().callEchatNativeConnect("{\"functionName\":\"restartChat\"}");
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 13 && !ChatManager.getInstance().isConnected()));
        // The screen's check of the connection (on the page's ready, then every 200 ms) finds the refusal.
        bridge().callEchatNativeConnect("{\"functionName\":\"pageReady\"}");
        assertTrue(Fixtures.waitFor(() -> {
            // Each try advances the main looper's clock by 200 ms, so each periodic check runs,
            // until the refusal dialog with the server's notice shows.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && "Closed until nine".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        }));
    }

    @Test
    public void staffMessagesTheVisitorHasNotReadReachThePageWhenTheyRegisterAgainAndTheirTalkContinues() throws Exception {
        // With no staff online the chat settles at status 6 instead of 2, so ChatFixture.openChat
        // is called directly rather than openChat.
        server.staffOnline = false;
        controller = ChatFixture.openChat();
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 6));
        String visitorId = ChatCore.getInstance().getVisitorId();
        // While the service is closed, asking again is refused.
        server.closeService("Closed until nine");
        // Asking for unread messages while the service is closed gives status 12 and the title
        // "Could not join the chat".
        bridge().callEchatNativeConnect("{\"functionName\":\"getUnReadMessage\"}");
        TextView title = controller.get().findViewById(R.id.toolbar_title);
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 12 && "Could not join the chat".equals(title.getText().toString())));
        // Clearing the notice reopens the service for the restart that follows.
        server.closedNotice = null;
        bridge().callEchatNativeConnect("{\"functionName\":\"restartChat\"}");
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 6));

        server.sendStaffMessage(visitorId, "A staff is free now");
        server.staffOnline = true;
        // Now that staff is online, asking again delivers the queued staff message to the page and
        // the local store, and the chat reaches status 2.
        bridge().callEchatNativeConnect("{\"functionName\":\"getUnReadMessage\"}");
        assertTrue(pageGets("A staff is free now"));
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 2));
        assertTrue(ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySync(visitorId, true)
                .stream().anyMatch(message -> message.getData().contains("A staff is free now")));

        // Away: the staff's message waits; back, the visitor gets it and the talk goes on with the staff.
        bridge().callEchatNativeConnect("{\"functionName\":\"disconnect\"}");
        // The page's disconnect must leave the server unable to reach the visitor.
        assertTrue(Fixtures.waitFor(() -> !server.reaches(visitorId)));
        server.sendStaffMessage(visitorId, "Are you still there?");
        bridge().callEchatNativeConnect("{\"functionName\":\"restartChat\"}");
        assertTrue(pageGets("Are you still there?"));
        ChatServer.Visitor visitor = server.visitor(visitorId);
        // Coming back resumes the same talk: nonce, reChatTag and talkId all match the server's
        // record of the visitor.
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 2 && visitor.nonce.equals(ChatConfigStore.getSDKGlobeData().nonce)));
        assertEquals(visitor.reChatTag, ChatConfigStore.getSDKGlobeData().reChatTag);
        assertEquals(visitor.talkId, ChatCore.getInstance().getTalkId());

        // The server loses the connection: back, the visitor names their talk and the page gets all of it again.
        server.dropConnection(visitorId);
        // This time the connection is lost on the server's side, not by the page.
        assertTrue(Fixtures.waitFor(() -> !ChatManager.getInstance().isConnected()));
        server.sendStaffMessage(visitorId, "Did my answer reach you?");
        bridge().callEchatNativeConnect("{\"functionName\":\"restartChat\"}");
        // After reconnecting, the page gets the whole talk again: the earlier message as well as
        // the new one.
        assertTrue(pageGets("A staff is free now"));
        assertTrue(pageGets("Did my answer reach you?"));
        // The latest event the visitor sent names the talk it continues.
        assertEquals(visitor.talkId, visitor.events.get(visitor.events.size() - 1).get("talkId"));
    }

    private WebViewJavascriptBridge bridge() {
        // The same interface name the screen registers and ChatFixture.playPageStart uses.
        return (WebViewJavascriptBridge) shadowOf(controller.get().getWebView()).getJavascriptInterface("EchatJsBridge");
    }

    /** Whether the screen hands the text to the page (a javascript: URL) while the main looper runs, within 30 s. */
    private boolean pageGets(String text) throws InterruptedException {
        ShadowWebView webView = shadowOf(controller.get().getWebView());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        // Main-looper tasks run one at a time, and the last loaded URL is checked after each,
        // because a later task could load another URL over the match. Between idle spells the
        // sleep lets the SDK's other threads post more work; after 30 s the method returns false.
        while (System.currentTimeMillis() < end) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                String url = webView.getLastLoadedUrl();
                if (url != null && url.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** What the screen hands to the page (the WebView's javascript: URLs) while the main looper runs what the action started. */
    private String pageCallsAfter(Runnable action) {
        ShadowWebView webView = shadowOf(controller.get().getWebView());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        StringBuilder calls = new StringBuilder();
        String last = webView.getLastLoadedUrl();
        action.run();
        // Runs only until the looper is idle, so work posted later from other threads is not
        // captured. Each change of the last URL is appended once, so the same URL loaded twice in
        // a row appears once.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = webView.getLastLoadedUrl();
            if (url != null && !url.equals(last)) {
                calls.append(url).append('\n');
                last = url;
            }
        }
        return calls.toString();
    }

    /** The page reloaded from the unpacked bundle of the version. */
    private void assertPageUpdatedTo(String version) throws Exception {
        ShadowWebView webView = shadowOf(controller.get().getWebView());
        // Steps the main looper 100 ms at a time until the WebView has reloaded at least once.
        assertTrue(Fixtures.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return webView.getReloadInvocations() > 0;
        }));
        H5ResAutoUpdateUtils h5 = H5ResAutoUpdateUtils.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(version, h5.getVersion());
        // getUrl is a file URL; its path leads to the unpacked chat.html, whose content must be
        // exactly what was released.
        File page = new File(Uri.parse(h5.getUrl()).getPath());
        assertEquals("<html><body>Chat " + version + "</body></html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
    }
}
