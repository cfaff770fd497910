/*
 * Runs the chat connection inside a bound Android service. The screen's calls arrive on the AIDL
 * binder and are handed to the ChatManager and ChatCore singletons. Two local broadcast receivers,
 * registered in onCreate and removed in onDestroy, ask for a reconnect or a new handshake.
 * Connecting goes through connectOnce, which shares the connectStarted timestamp with
 * connectInBackground and stop, so repeated requests within 5 seconds start at most one connection
 * on the wsNetworkIO executor. Text that fails to send is stored as failed, and the page is told
 * through ChatHandler.
 */
package com.landaria.echatsdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.landaria.echatsdk.IEChatConnectService;
import com.landaria.echatsdk.callback.OnMessageSendCallback;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatHandler;
import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.model.BaseMessage;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.privacy.CacheDoubleStaticUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the visitor's chat connection. Started and bound by the chat screen with the extra
 * extra_sdk_service_mode (1 with the screen, 2 without); its binder carries the screen's calls
 * to {@link ChatManager}. Hears RehandShake (handshake again) and the host's visitor data.
 */
public class EChatService extends Service {

    private static final String TAG = "EChatService";

    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The literal is compared with equals, so an intent without the extra simply fails the
            // test.
            if ("RehandShake".equals(intent.getStringExtra("extra_name"))) {
                LogUtils.iTag(TAG, "handshake again");
                // Goes through connectOnce, so a burst of these broadcasts within 5 s, or one
                // arriving while connected, starts nothing new.
                connectOnce();
            }
        }
    };

    private final BroadcastReceiver sdkNativeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update_visitor_metadata_mydata".equals(intent.getStringExtra("extra_sdk_native_name"))) {
                // A missing extra gives null, and the update is ignored.
                ChatParamConfig update = intent.getParcelableExtra("extra_sdk_native_message_serializable");
                if (update != null) {
                    // Only metaData and myData are copied from the update; its other fields are
                    // dropped. The handshake sent right after carries the new values.
                    ChatParamConfig config = ChatCore.getInstance().getChatParamConfig();
                    config.setMetaData(update.getMetaData());
                    config.setMyData(update.getMyData());
                    ChatManager.getInstance().sendHandshake();
                }
            }
        }
    };

    /**
     * Binder methods are called on binder threads, so these hand the work off to the singletons.
     */
    private final IEChatConnectService.Stub binder = new IEChatConnectService.Stub() {
        @Override
        public void connect() {
            connectOnce();
        }

        @Override
        public void disconnect() {
            ChatManager.getInstance().disconnect();
        }

        @Override
        public void pause() {
            ChatCore.getInstance().setChatPaused(true);
        }

        @Override
        public void resume() {
            ChatCore.getInstance().setChatPaused(false);
            ChatManager.getInstance().resumeConnection();
        }

        @Override
        public boolean isConnected() {
            return ChatManager.getInstance().isConnected();
        }

        @Override
        public boolean isRunning() {
            // Returns true unconditionally: the service answering the call is itself the signal
            // that it is running.
            return true;
        }

        @Override
        public int getStatus() {
            return ChatCore.getInstance().getChatStatus();
        }

        @Override
        public boolean isReady() {
            // The same test as isConnected; ready means the connection is up.
            return ChatManager.getInstance().isConnected();
        }

        @Override
        public void reset() {
            // Closes the connection as stop does, but it leaves connectStarted alone. A
            // connectOnce within 5 s of the last start is therefore still skipped.
            ChatManager.getInstance().closeConnection(false);
        }

        /** Publishes an event the screen made (an upload request). */
        @Override
        public void startSession(String json) {
            // Passes no callback, so unlike sendMessage nothing here marks a failure.
            ChatManager.getInstance().sendTextMessage(json, null);
        }

        /** Registers the chat of the given type (109: ask for a staff). */
        @Override
        public boolean registerChatAction(String action) {
            return ChatManager.getInstance().login(action, null, null, null, null, null);
        }

        /** Sends the history of the talk to the page again, message by message. */
        @Override
        public void loadPreHistory(String baseTalkId, String talkType) {
            // The group ids come from the current talk, not from the arguments. queryTalkIds
            // passes null for both arguments.
            List<String> groups = com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils.getCurrentTalkGroupIds();
            for (WebSocketMessage message : ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySync(groups)) {
                // Only rows whose isForward is TRUE are replayed, and null counts as false. Each
                // row is dispatched with its own message group.
                if (Boolean.TRUE.equals(message.getIsForward())) {
                    ChatHandler.getInstance().dispatchMessage(message.getData(), message.getMessageGroupId());
                }
            }
        }

        /** The page's text: published; when it cannot go, stored as failed and the page told. */
        @Override
        public void sendMessage(final String json) {
            ChatManager.getInstance().sendTextMessage(json, new OnMessageSendCallback() {
                @Override
                public void onSuccess(BaseMessage message) {
                }

                @Override
                public void onFailure(BaseMessage message) {
                    // json is captured from the outer call, so the failed row is built from the
                    // page's original text, not from the callback's message.
                    markFailed(json);
                }
            });
        }

        @Override
        public void resendFile(String json) {
            ChatManager.getInstance().sendTextMessage(json, null);
        }

        @Override
        public void restart() {
            connectInBackground();
        }

        /** Registers again so the server replays what the visitor has not read. */
        @Override
        public void getUnreadMessage() {
            ChatManager.getInstance().resumeConnection();
        }

        @Override
        public void queryTalkIds() {
            loadPreHistory(null, null);
        }

        /** Registers again with the visitor event now in the config. */
        @Override
        public void sendVisEvt() {
            ChatManager.getInstance().login("109", null, null, null, null, null);
        }

        /** The new metaData / myData go with the next handshake. */
        @Override
        public void sendMetaData() {
            ChatManager.getInstance().sendHandshake();
        }

        @Override
        public void init() {
            ChatManager.getInstance().sendHandshake();
        }

        @Override
        public void refresh() {
            ChatManager.getInstance().resumeConnection();
        }

        /** Closes the connection; the page's next connect (connectToGetUnread) opens it again. */
        @Override
        public void stop() {
            ChatManager.getInstance().closeConnection(false);
            // Resetting to 0 clears the 5 s guard: now minus 0 is far over 5000, so the next
            // connectOnce after a stop starts at once if not connected.
            connectStarted = 0;
        }

        /** The page changed a local message (upload, download state): stored as it is now. */
        @Override
        public void registerListener(String json) {
            // Only clientFileId is used from the parsed message. A null result stops here, and
            // nothing is stored.
            LocalMsg localMsg = JsonUtil.toBean(json, LocalMsg.class);
            if (localMsg == null) {
                return;
            }
            List<WebSocketMessage> messages = ChatCore.getInstance().getWebSocketMessageRepository()
                    .getWebSocketMessagesBySyncInClientFileId(localMsg.getClientFileId());
            // Every stored row with that clientFileId gets the whole new json as its data,
            // replacing the old payload rather than merging with it. If no row matches, nothing
            // changes.
            for (WebSocketMessage message : messages) {
                message.setData(json);
                ChatCore.getInstance().getWebSocketMessageRepository().updateBySync(message);
            }
        }
    };

    /**
     * The time of the last connect start in ms; it is 0 before any connect and after stop. It is
     * volatile so that binder threads and receivers see each other's writes.
     */
    private volatile long connectStarted;

    /**
     * A connect still in progress (under 5 s old) or done is not started again: a new one would
     * drop the handshake under way, whose failure asks for yet another.
     */
    private synchronized void connectOnce() {
        // Example: a start at t=1000 asked again at t=4000 gives 3000, which is not over 5000, so
        // nothing happens. At t=7000 the gap is 6000, and a connect starts if the connection is
        // not already up.
        if (!ChatManager.getInstance().isConnected() && System.currentTimeMillis() - connectStarted > 5000) {
            connectInBackground();
        }
    }

    private void connectInBackground() {
        // Stamped before the hand-off, so a second request that arrives while start is still
        // queued is already held off. restart calls this directly and skips both checks.
        connectStarted = System.currentTimeMillis();
        // ChatManager.start runs on the wsNetworkIO executor, not on the binder or main thread
        // that asked for it.
        ChatCore.getExecutors().wsNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                ChatManager.getInstance().start();
            }
        });
    }

    private void markFailed(String json) {
        try {
            // Invalid JSON throws here and is caught below, so nothing is stored and the page is
            // not told. A missing bridgeMsgId gives null.
            String bridgeMsgId = new JSONObject(json).optString("bridgeMsgId", null);
            // Stores the text under the current message group with its bridgeMsgId before the page
            // is told.
            MessageUtils.handleMessage(json, null, ChatCore.getInstance().getMessageGroupId(), bridgeMsgId, 2, null, 2);
            JSONObject failure = new JSONObject();
            failure.put("bridgeMsgId", bridgeMsgId);
            failure.put("successful", false);
            // The page gets bridgeMsgId and successful false. With no bridgeMsgId the key is left
            // out, because JSONObject.put with a null value removes it.
            ChatHandler.getInstance().dispatchMessage(failure.toString(), null);
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts reach only receivers in this app's process, registered here for the
        // lifetime of the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver,
                new IntentFilter("com.landaria.echatsdk.action.new_service_received"));
        LocalBroadcastManager.getInstance(this).registerReceiver(sdkNativeReceiver,
                new IntentFilter("com.landaria.echatsdk.action.sdknative"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the stored mode as it was.
        if (intent != null) {
            // Stored as a string in the cache. An intent without the extra stores 1, the mode with
            // the screen.
            CacheDoubleStaticUtils.put("extra_sdk_service_mode",
                    String.valueOf(intent.getIntExtra("extra_sdk_service_mode", 1)));
        }
        // If the process is killed, Android does not recreate the service on its own; the chat
        // screen starts and binds it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in onCreate, so no broadcast reaches a destroyed
        // service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sdkNativeReceiver);
        super.onDestroy();
    }
}
