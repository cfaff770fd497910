/*
 * Wraps one VisitorChatClient behind a lazily created singleton and routes connection, login,
 * routing and sending requests to it. start() is the entry point: it rebuilds the handshake from
 * ChatCore settings, opens a new message group when not yet connected, then connects. Login and
 * route calls register chats on the client. Send calls either hand the message to the client or
 * report it as failed through OnMessageSendCallback. ChatCore holds the session state this class
 * reads and writes: talk id, bound flag, chat status and configuration.
 */
package com.landaria.echatsdk.core;

import android.text.TextUtils;

import com.landaria.echatsdk.callback.OnMessageSendCallback;
import com.landaria.echatsdk.model.BaseMessage;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.msg.send.HandshakeMsg;
import com.landaria.echatsdk.model.msg.send.SendMessage;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;

public class ChatManager {

    private static final String TAG = "ECManager";

    /**
     * The holder class is only initialized on the first getInstance call, so the single
     * ChatManager and its client are created lazily, and JVM class initialization makes that
     * creation happen once across threads.
     */
    static class InstanceHolder {
        public static ChatManager INSTANCE = new ChatManager();
    }

    /**
     * Executor used only by sendMessage to move connected sends off the caller's thread.
     */
    private AppExecutors appExecutors = new AppExecutors();
    /**
     * Created once in the constructor; volatile, so the executor threads that send through it see
     * the value written by the constructing thread.
     */
    private volatile VisitorChatClient socket;

    private ChatManager() {
        socket = new VisitorChatClient();
    }

    public static ChatManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化sdk 并且进行socket连接
     */
    public void start() {
        LogUtils.iTag(TAG, " init: ");

        // The server URL and handshake are set on the client before connect, so the connection
        // uses the current ChatCore settings.
        sendHandshake();
        // A new message group id is created only for a fresh connection; calling start while
        // already connected keeps the current group.
        if (!socket.isConnected()) {
            ChatCore.getInstance().createMessageGroupId();
        }
        // Connection failures are only logged and nothing is returned, so callers can only learn
        // the outcome from isConnected afterwards.
        try {
            socket.connect();
        } catch (Exception e) {
            LogUtils.eTag(TAG, e, "handshake fail");
        }
    }

    /**
     * 关闭连接并结束会话
     */
    public boolean close() {
        return closeConnection(true);
    }

    /**
     * @param closeChat 是否同时清除当前会话
     * @return
     */
    public boolean closeConnection(boolean closeChat) {
        // The talk id is cleared first, so this takes effect even when the method then returns
        // false.
        if (closeChat) {
            ChatCore.getInstance().setTalkId(null);
        }
        if (socket == null) {
            return false;
        }
        try {
            // The bound flag is cleared before disconnecting; if disconnect throws, the error is
            // logged and the method still returns true.
            ChatCore.getInstance().setBound(false);
            socket.disconnect();
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
        }
        return true;
    }

    /**
     * 恢复原先连接
     * @return
     */
    public boolean resumeConnection() {
        if (socket == null) {
            return false;
        }
        int chatStatus = ChatCore.getInstance().getChatStatus();
        // 仅在会话状态为 6 时重新注册默认会话
        if (chatStatus == 6) {
            socket.registDefaultChat();
            // True means the default chat registration was requested, not that it finished.
            return true;
        }
        return false;
    }

    /**
     * 聊天登录
     * @param vip vip绑定ID
     * @param vipName vip绑定名称
     * @param startupCode 指定技能组编码
     * @param code 标记编码
     * @param vipLevel 标记等级
     * @param type 类型
     * @return true req to connect
     */
    public boolean login(String vip, String vipName, String startupCode, String code, String vipLevel, String type) {

        if (socket == null) {
            return false;
        }
        // Runs on the caller's thread with no route config and the last flag false; true only
        // means the registration was requested.
        socket.registChat(vip, vipName, startupCode, code, vipLevel, type, null, false);
        return true;
    }

    /**
     * 接入技能组
     * @param en
     * @return
     */
    public boolean openOtherRoute(String en, ChatParamConfig config) {
        if (socket == null || config == null) {
            return false;
        }
        LogUtils.iTag(TAG,String.format("goto other route et:%s,\nparam:%s",en, JsonUtil.toJSON(config)));
        // Registration runs on ChatCore's network executor, so true is returned before registChat
        // has done anything.
        ChatCore.getExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                socket.registChat(en,null,null,null,null,null,config,true);
            }
        });
        return true;
    }

    /**
     * Each path either hands the message and callback to the client or marks the message "failed"
     * and calls onFailure; when not connected that call happens on the caller's thread.
     */
    public void sendMessage(final SendMessage message, final OnMessageSendCallback callback) {
        if (socket == null) {
            message.setStatus("failed");
            if (callback != null) {
                callback.onFailure(message);
            }
            return ;
        }
        if (socket.isConnected()) {
            // When connected, sending is moved to the websocket executor. A throw there is logged
            // and the message is reported as failed to the callback.
            appExecutors.wsNetworkIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        socket.sendMessage(message, callback);
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e);
                        message.setStatus("failed");
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    }
                }
            });
        } else {
            message.setStatus("failed");
            if (callback != null) {
                callback.onFailure(message);
            }
        }
    }

    /**
     * 发送文本消息
     *
     * @param text
     */
    public synchronized void sendTextMessage(final String text, final OnMessageSendCallback callback) {
        // Unlike sendMessage, the text is sent on the caller's thread while holding this manager's
        // lock, so concurrent text sends run one at a time.
        if (socket == null) {
            // There is no message object for raw text, so failures are reported with a fresh empty
            // BaseMessage marked "failed".
            BaseMessage o = new BaseMessage() {
            };
            o.setStatus("failed");
            if (callback != null) {
                callback.onFailure(o);
            }
            return;
        }
        if (socket.isConnected()) {
            try {
                // Exceptions from the client are caught here and turned into a failure callback
                // instead of reaching the caller.
                socket.sendJsonMessage(text, callback);
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
                if (callback != null) {
                    BaseMessage o = new BaseMessage() {
                    };
                    o.setStatus("failed");
                    callback.onFailure(o);
                }
            }
        } else {
            if (callback != null) {
                BaseMessage o = new BaseMessage() {
                };
                o.setStatus("failed");
                callback.onFailure(o);
            }
        }
    }

    public boolean isConnected() {
        if (socket == null) {
            return false;
        }
        return socket.isConnected();
    }

    /**
     * update handshake msg
     */
    public synchronized void sendHandshake() {
        // A new handshake is built from current ChatCore values on each call and replaces the
        // client's previous one; synchronized, so two rebuilds cannot interleave their
        // setServerUrl and setHandshakeMsg calls.
        socket.setServerUrl(ChatCore.getInstance().getServerUrl());

        HandshakeMsg handshake = new HandshakeMsg();
        String m = ChatCore.getInstance().getMetaData2();// 自定义meta
        // A non-empty custom meta from getMetaData2 wins; a null or empty one falls back to the
        // bound user's meta.
        handshake.metaData = TextUtils.isEmpty(m) ? ChatCore.getInstance().getUserVip().getMetaData() : m; // default meta
        handshake.myData = ChatCore.getInstance().getMyData();
        handshake.timestamp = System.currentTimeMillis();
        // vip is always sent as 0 here, whatever binding ChatCore holds.
        handshake.vip = 0;
        handshake.from = 3;
        handshake.media = 6;
        handshake.appId = ChatCore.getInstance().getAppId();
        handshake.appSecret = ChatCore.getInstance().getAppSecret();
        handshake.pushInfo = ChatCore.getInstance().getPushInfo();
        handshake.sdkVersion = "1.1.0.3";
        handshake.localPushRuleVersion = I18nRulesUtils.getInstance(ChatCore.getInstance().getContext()).getVersion();
        handshake.encryptVId = ChatCore.getInstance().getEncryptVid();
        // checkUnread is set to 1 only when auto-reconnect is on; otherwise the field keeps its
        // initial value.
        if (ChatCore.getInstance().isAutoReconnect()) {
            handshake.checkUnread = 1;
        }
        // Without a ChatParamConfig, neither routeEntranceId nor lan is set. A zero route entrance
        // id counts as unset and is not copied, and an empty configured language falls back to the
        // device language.
        if (ChatCore.getInstance().getChatParamConfig() != null){
            ChatParamConfig requestParam = ChatCore.getInstance().getChatParamConfig();
            if (requestParam.getRouteEntranceId() != 0){
                handshake.routeEntranceId = ChatCore.getInstance().getChatParamConfig().getRouteEntranceId();
            }
            if (!TextUtils.isEmpty(requestParam.getLan())){
                handshake.lan = requestParam.getLan();
            }else {
                handshake.lan = EChatPrivacyUtils.getLanguage(ChatCore.getInstance().getApplication().getBaseContext());
            }
        }

        LogUtils.iTag(TAG, "ECManager Step 0. init handshake params:" + handshake.toJson());
        socket.setHandshakeMsg(handshake);
    }

    /**
     * 查询是否可用
     */
    public boolean isAvailable() {
        return checkAvailable(false);
    }

    /**
     * 查询是否可用
     * @param checkAll 是否检查全部渠道可用
     * @return
     */
    public boolean checkAvailable(boolean checkAll) {
        // The result is whatever the client's sendChatEnd reports for the given checkAll flag, and
        // false when there is no client.
        if (socket == null) {
            return false;
        }
        return socket.sendChatEnd(checkAll);
    }

    /**
     * Unlike closeConnection, this leaves the talk id and bound flag in ChatCore untouched and
     * lets exceptions from disconnect propagate.
     */
    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    public void heartbeat() {
        if (socket == null) {
            return;
        }
        try {
            // Exceptions from the client are logged and swallowed.
            socket.unsubscribeAll();
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
        }
    }
}
