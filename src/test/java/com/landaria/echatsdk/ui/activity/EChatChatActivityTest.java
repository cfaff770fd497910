/*
 * Drives the chat screen end to end against a local chat server, with the test playing the page's
 * side of the bridge. Each test starts the server, resets the SDK, binds its service and opens the
 * screen through the SDK's public entry point. It then plays the page start so the bridge is
 * ready. Texts go in through the bridge in the JSON shape the page sends. Results are read from
 * the last javascript: URL the WebView loaded, from what the server recorded for the visitor, and
 * from the rows in the message repository. After each test the connection is closed and the server
 * stopped.
 */
package com.landaria.echatsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.landaria.echatsdk.ChatFixture;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.ui.interfaces.WebViewJavascriptBridge;
import com.solrinor.Fixtures;
import com.solrinor.stubs.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen against the replacement chat server. Robolectric's WebView runs no script, so
 * the test plays the page: it calls the bridge the screen registers (EchatJsBridge) as chat.html
 * does, and reads what the screen hands to the page from the WebView's loaded javascript: URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class EChatChatActivityTest {

    private ChatServer server;
    private ActivityController<EChatChatActivity> controller;
    private WebViewJavascriptBridge bridge;

    @Before
    public void openChat() throws Exception {
        server = ChatServer.start();
        ChatFixture.freshSdk();
        ChatFixture.bindService(RuntimeEnvironment.getApplication());

        // A plain activity stands in for the host app. The intent that openEChatActivity starts is
        // taken from its shadow instead of being launched, checked to name the chat screen, and
        // built with setup(), which takes the screen through create, start and resume.
        Activity help = Robolectric.buildActivity(Activity.class).setup().get();
        EChatSDK.openEChatActivity(help);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(EChatChatActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(EChatChatActivity.class, started).setup();
        // Every later bridge call in the test goes through the bridge returned here, which
        // ChatFixture gets from the built screen after playing the page's start.
        bridge = ChatFixture.playPageStart(controller.get());
    }

    @After
    public void closeChat() throws Exception {
        ChatManager.getInstance().close();
        ChatServer.stop();
    }

    @Test
    public void textGoesToTheServerAndTheReplyComesToThePage() throws Exception {
        // waitFor's result is asserted, so a chat that never reaches status 2 fails here rather
        // than at the first send.
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 2));
        String visitorId = ChatCore.getInstance().getVisitorId();
        assertEquals("solrinor-app", server.visitor(visitorId).handshake.get("appId"));

        send("b1", "Hello there");
        assertTrue(pageGets("You wrote: Hello there"));
        assertEquals("[Hello there]", server.visitor(visitorId).texts().toString());
        // The stored row is polled because the repository may be written after the page has been
        // answered.
        assertTrue(Fixtures.waitFor(() -> stored("b1").getSendstatus() == 1));

        ChatServer.stop();
        // Waiting until the manager reports the connection gone makes the next send take the
        // disconnected path rather than race the socket closing.
        assertTrue(Fixtures.waitFor(() -> !ChatManager.getInstance().isConnected()));
        send("b2", "Anyone?");
        // The expected text carries escaped quotes because the JSON reaches the page as a quoted
        // string inside the javascript: URL.
        assertTrue(pageGets("\\\"successful\\\":false"));
        assertEquals(2, stored("b2").getSendstatus());
    }


    @Test
    public void textAfterTheScreenCameBackFromTheBackgroundReachesTheServer() throws Exception {
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 2));
        // pause, stop, restart and resume take the screen through going to the background and
        // coming back, as the home button and a return to the app would.
        controller.pause().stop().restart().resume();
        bridge.callEchatNativeConnect("{\"functionName\":\"connectToGetUnread\"}");// chat.html, shown again
        assertTrue(pageGets("\\\"mt\\\":\\\"679\\\""));// the talk goes on
        send("b1", "Back again");
        assertTrue(pageGets("You wrote: Back again"));
        assertEquals("[Back again]", server.visitor(ChatCore.getInstance().getVisitorId()).texts().toString());
    }

    /** The page's send button: the visitor's text (et 105) with its bridge id. */
    private void send(String bridgeMsgId, String text) {
        // The value is itself a JSON string nested inside the outer JSON, so its quotes are
        // escaped one level deeper. text and bridgeMsgId are pasted in as they are, so they must
        // hold no quote or backslash.
        bridge.callEchatNativeConnect("{\"functionName\":\"sendMessage\",\"value\":\"{\\\"et\\\":\\\"105\\\",\\\"msg\\\":\\\""
                + text + "\\\",\\\"bridgeMsgId\\\":\\\"" + bridgeMsgId + "\\\",\\\"isResend\\\":\\\"0\\\"}\"}");
    }

    /** Runs the main looper task by task until the screen has called the page with the text, at most 15 s. */
    private boolean pageGets(String text) throws InterruptedException {
        ShadowWebView webView = shadowOf(controller.get().getWebView());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is wall-clock time, because the socket and the server run on real threads
        // that the paused looper does not control.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // When the main looper has nothing due, a 20 ms sleep gives the other threads time to
            // post the next task instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
            // Only the most recent URL is checked, after each task. String.valueOf turns a null,
            // meaning nothing has been loaded yet, into "null" instead of throwing.
            if (String.valueOf(webView.getLastLoadedUrl()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the repository once, without waiting, and returns the first of the visitor's messages
     * whose bridge id matches. If no message matches, it throws AssertionError so the test fails
     * with the missing id. Callers that expect the row late wrap it in waitFor.
     */
    private static WebSocketMessage stored(String bridgeMsgId) {
        for (WebSocketMessage message : ChatCore.getInstance().getWebSocketMessageRepository()
                .getWebSocketMessagesBySync(ChatCore.getInstance().getVisitorId(), false)) {
            if (bridgeMsgId.equals(message.getBridgeMsgId())) {
                return message;
            }
        }
        throw new AssertionError("not stored: " + bridgeMsgId);
    }
}
