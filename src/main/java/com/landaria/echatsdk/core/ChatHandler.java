/*
 * Turns server messages and SDK events into Android broadcasts, mostly through
 * LocalBroadcastManager so they stay inside this process. One method instead uses a
 * package-limited system broadcast. dispatchMessage wraps a raw server message in a
 * {"functionName":"msgFromServer","value":...} envelope and broadcasts it at once in MODE_DIRECT.
 * In MODE_QUEUED it parks the raw text in a queue, and setMode(MODE_DIRECT) later replays that
 * queue through sendMsgFromServer before switching. The queue and mode are shared by
 * dispatchMessage and setMode under the same locks. Every method reaches the application through
 * ChatCore, so ChatCore must already hold it.
 */
package com.landaria.echatsdk.core;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHandler {
    private static final String LOG_TAG = "EChat_ChatHandler";
    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile ChatHandler instance = null;

    /**
     * Holds raw, unwrapped messages while the mode is MODE_QUEUED; it is unbounded, so put does
     * not wait for space.
     */
    private LinkedBlockingQueue<String> pendingQueue;
    /**
     * Starting in MODE_DIRECT means messages are broadcast at once until something calls
     * setMode(MODE_QUEUED).
     */
    private int mode = ChatHandlerMode.MODE_DIRECT;

    private ChatHandler() {
        pendingQueue = new LinkedBlockingQueue<>();
    }

    public static ChatHandler getInstance() {
        if (instance == null) {
            synchronized (ChatHandler.class) {
                if (instance == null) {
                    instance = new ChatHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 发送新的服务广播
     *
     * @param serviceName 服务名
     * @param userJson    消息内容
     */
    public void broadcastNewService(String serviceName, String userJson) {
        Intent intent = new Intent("com.landaria.echatsdk.action.new_service_received");
        intent.putExtra("extra_name", serviceName);
        intent.putExtra("extra_message", userJson);
        // Unlike the other message broadcasts, this call is not inside a try, so a failure reaches
        // the caller.
        LocalBroadcastManager.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 发送服务端返回的消息
     *
     * @param eName       event name
     * @param messageJson 服务端的消息，原数据
     */
    public synchronized void broadcastNewMessage(String eName, String messageJson) {
        // This action is shared with broadcastNativeMessage and dispatchMessage; receivers tell
        // them apart only by which extra keys are present, so the key strings must match the
        // receivers exactly.
        Intent intent = new Intent("com.landaria.echatsdk.action.new_msg_received");
        intent.putExtra("extra_sdk_messge", messageJson);
        intent.putExtra("extra_sdk_name", eName);

        try {
            LocalBroadcastManager.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.wTag(LOG_TAG, e);
        }
    }

    /**
     * 发送服务端返回的消息
     *
     * @param eName       event name
     * @param messageJson 服务端的消息，原数据
     */
    public synchronized void broadcastNewMessageWithPackage(String eName, String messageJson) {

        Intent intent = new Intent("com.landaria.echatsdk.action.new_msg_received");
        intent.putExtra("extra_sdk_messge", messageJson);
        intent.putExtra("extra_sdk_name", eName);

        // setPackage limits this system-wide broadcast to receivers in the app's own package,
        // since it goes through Context.sendBroadcast rather than the local manager.
        intent.setPackage(ChatCore.getInstance().getApplication().getPackageName());

        try {
            ChatCore.getInstance().getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.wTag(LOG_TAG, e);
        }
    }

    /**
     * Same action as broadcastNewMessage, but the payload is carried under the native extra keys.
     */
    public synchronized void broadcastNativeMessage(String eName, String messageJson) {
        Intent intent = new Intent("com.landaria.echatsdk.action.new_msg_received");
        intent.putExtra("extra_sdk_native_message", messageJson);
        intent.putExtra("extra_sdk_native_name", eName);

        try {
            LocalBroadcastManager.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.wTag(LOG_TAG, e);
        }

    }

    /**
     * 分发服务端消息
     *
     * @param message  原始消息
     * @param msgGroup 消息类型
     */
    public synchronized void dispatchMessage(String message, String msgGroup) {
        // Both the instance lock and the class lock are taken, in the same order as in setMode, so
        // a message cannot be enqueued in the middle of a flush that is switching the mode.
        synchronized (ChatHandler.class) {
            if (mode == ChatHandlerMode.MODE_QUEUED) {
                LogUtils.iTag(LOG_TAG, " 消息转发 加入队列: " + message);
                try {
                    // msgGroup is not stored, so a queued message is later broadcast with a null
                    // message type. If put is interrupted, the message is not queued and the
                    // method still returns.
                    pendingQueue.put(message);
                } catch (InterruptedException ignored) {

                }
                return;
            }

            Intent intent = new Intent("com.landaria.echatsdk.action.new_msg_received");
            JSONObject jsonObject = new JSONObject();
            // If a put throws JSONException, the error is logged and the partly filled object is
            // still broadcast, so value may be absent.
            try {
                jsonObject.put("functionName", "msgFromServer");
                jsonObject.put("value", JsonUtil.fromJson(message));
            } catch (JSONException e) {
                LogUtils.eTag(LOG_TAG, e);
            }

            intent.putExtra("extra_message", jsonObject.toString());
            intent.putExtra("extra_message_type", msgGroup);

            try {
                LocalBroadcastManager.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).sendBroadcast(intent);
            } catch (Exception e) {
                LogUtils.wTag(LOG_TAG, e);
            }
        }
    }

    /**
     * Same envelope as the direct branch of dispatchMessage, but it takes no locks and does not
     * check the mode. setMode's flush depends on this, because the mode is still MODE_QUEUED while
     * it drains.
     */
    public void sendMsgFromServer(String msgJSON, String msgGroup) {

        Intent intent = new Intent("com.landaria.echatsdk.action.new_msg_received");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("functionName", "msgFromServer");
            jsonObject.put("value", JsonUtil.fromJson(msgJSON));
        } catch (JSONException e) {
            LogUtils.eTag(LOG_TAG, e);
        }

        intent.putExtra("extra_message", jsonObject.toString());
        intent.putExtra("extra_message_type", msgGroup);

        try {
            LocalBroadcastManager.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.wTag(LOG_TAG, e);
        }
    }

    public int getMode() {
        return mode;
    }

    public synchronized void setMode(int mode) {
        synchronized (ChatHandler.class) {
            // Flushes in FIFO order with a null message group, then switches mode. Empty entries
            // are skipped, and the flush ends when the queue is drained.
            if (mode == ChatHandlerMode.MODE_DIRECT) {
                if (!pendingQueue.isEmpty()) {

                    // Trace: a queue of "a", "", "b" sends a, skips the empty entry, sends b; the
                    // fourth poll returns null, which ends the loop and sets the mode.
                    boolean loop = true;
                    while (loop) {
                        String message = pendingQueue.poll();
                        if (message == null) {
                            loop = false;
                        } else if (!TextUtils.isEmpty(message)) {
                            sendMsgFromServer(message, null);
                        }

                        if (!loop) {
                            this.mode = mode;
                        }
                    }
                    // The queue is already empty once poll has returned null.
                    pendingQueue.clear();
                } else {
                    this.mode = mode;
                }
            } else {
                // Switching to MODE_QUEUED, or to any other value, only assigns; queued messages
                // stay queued.
                this.mode = mode;
            }
        }
    }

    public synchronized void broadcastSdkNative(String eventName, String message) {
        // A separate action from new_msg_received, so only receivers registered for sdknative get
        // these events.
        Intent intent = new Intent("com.landaria.echatsdk.action.sdknative");
        intent.putExtra("extra_sdk_native_message", message);
        intent.putExtra("extra_sdk_native_name", eventName);
        LocalBroadcastManager.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).sendBroadcast(intent);
    }

    public synchronized void broadcastSdkNativeParcelable(String eventName, Parcelable serializable) {
        Intent intent = new Intent("com.landaria.echatsdk.action.sdknative");
        // The Parcelable travels as an extra. Like broadcastSdkNative, this call is not in a try.
        intent.putExtra("extra_sdk_native_message_serializable", serializable);
        intent.putExtra("extra_sdk_native_name", eventName);
        LocalBroadcastManager.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).sendBroadcast(intent);
    }

    public interface ChatHandlerMode {
        int MODE_DIRECT = 0;
        int MODE_QUEUED = 1;
    }
}
