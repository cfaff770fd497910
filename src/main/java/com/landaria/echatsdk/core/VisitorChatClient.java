/*
 * Runs a visitor's Bayeux (CometD) session over a Jetty WebSocket client. connect() tears down any
 * old client, builds a new one in initClient and starts an asynchronous handshake carrying
 * handshakeMsg, with EChatMessageListener as the callback. Once the handshake result is stored
 * with setHandshakedMsg, its company, visitor and session ids name the channels that the subscribe
 * methods join. Registration, chat messages and the end-of-chat event are all published on
 * /service/visitor/event with that same listener. An outgoing extension installed in initClient
 * inspects every such event before it is sent, records it through MessageUtils and refreshes the
 * timestamp of resent messages. The fields are shared across calls, so setHandshakeMsg must come
 * before connect, and setHandshakedMsg before any subscribe or handshakedMsg-based call.
 */
package com.landaria.echatsdk.core;

import android.os.Build;
import android.text.TextUtils;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.callback.OnMessageSendCallback;
import com.landaria.echatsdk.model.BaseMessage;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.SDKGlobeData;
import com.landaria.echatsdk.model.VisEvt;
import com.landaria.echatsdk.model.VisitorChannel;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.receive.HandshakedMsg;
import com.landaria.echatsdk.model.msg.send.HandshakeMsg;
import com.landaria.echatsdk.model.msg.send.RegistChatMsg;
import com.landaria.echatsdk.model.msg.send.SendMessage;
import com.landaria.echatsdk.service.EChatMessageListener;
import com.landaria.echatsdk.utils.BeanToMapUtil;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.TimeUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.ext.AckExtension;
import org.cometd.websocket.client.JettyWebSocketTransport;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class VisitorChatClient {
    private static final String logTag = "EChat_ChatSendmsg";
    /**
     * Appended to serverUrl in initClient to form the Bayeux endpoint.
     */
    private static final String visitorChannelPath = "/mychat/visitor";

    /**
     * Created on the first connect and reset, not replaced, on later ones, so every subscribe and
     * publish uses the same listener object.
     */
    private EChatMessageListener messageListener;

    private BayeuxClient bayeuxClient;
    /**
     * connect() throws if this is null; registChat also copies its media field.
     */
    private HandshakeMsg handshakeMsg;
    /**
     * Its companyId, visitorId and sessionId build the channel names; the subscribe methods
     * dereference it directly.
     */
    private HandshakedMsg handshakedMsg;

    private WebSocketClient webSocketClient = null;

    /**
     * A pending visitor event that registChat attaches when a robotToHumanKey is given, then
     * clears, so it is sent at most once.
     */
    private VisEvt visEvt;

    public int sessionStatus = 0;

    /**
     * Number of subscriptions issued by the last subscribe batch: 4 after
     * subscribeVisitorChannels, 1 after subscribeDepartmentChannel.
     */
    private int subscribeCount = 0;
    /**
     * These four references are kept so the unsubscribe methods can remove the listener later;
     * each is null until its first subscribe.
     */
    private ClientSessionChannel chatChannel;
    private ClientSessionChannel sessionChannel;
    private ClientSessionChannel selfMsgChannel;
    private ClientSessionChannel companyChannel;

    private String serverUrl;

    public VisitorChatClient() {
    }

    public VisitorChatClient(String serverUrl) {
        // Rejects both null and empty URLs.
        if (TextUtils.isEmpty(serverUrl)) {
            throw new RuntimeException("init visitor must with serverurl");
        }
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public HandshakedMsg getHandshakedMsg() {
        return handshakedMsg;
    }

    public void setHandshakedMsg(HandshakedMsg handshakedMsg) {
        this.handshakedMsg = handshakedMsg;
    }

    public void setHandshakeMsg(HandshakeMsg handshakeMsg) {
        this.handshakeMsg = handshakeMsg;
    }

    /**
     * Tears down any previous client pair, then builds a new one. bayeuxClient and webSocketClient
     * are always created together here, so webSocketClient is non-null whenever bayeuxClient is.
     * The old WebSocket client is stopped here and in disconnect().
     */
    private void initClient() throws Exception {

        if (bayeuxClient != null) {
            bayeuxClient.disconnect();
            webSocketClient.stop();
            webSocketClient = null;
            bayeuxClient = null;
        }

        // The false argument is Jetty's trustAll flag, so trust-all stays off. The override below
        // turns on host-name endpoint identification and applies the factory's client-auth,
        // cipher-suite and protocol choices to each engine.
        SslContextFactory sslContextFactory = new SslContextFactory(false) {
            @Override
            public void customize(SSLEngine sslEngine) {
                SSLParameters sslParams = sslEngine.getSSLParameters();
                // SSLParameters has setEndpointIdentificationAlgorithm on Android from N (API 24).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                }
                sslEngine.setSSLParameters(sslParams);

                if (getWantClientAuth()) {
                    sslEngine.setWantClientAuth(getWantClientAuth());
                }
                if (getNeedClientAuth()) {
                    sslEngine.setNeedClientAuth(getNeedClientAuth());
                }
                sslEngine.setEnabledCipherSuites(selectCipherSuites(
                        sslEngine.getEnabledCipherSuites(),
                        sslEngine.getSupportedCipherSuites()));
                sslEngine.setEnabledProtocols(selectProtocols(
                        sslEngine.getEnabledProtocols(),
                        sslEngine.getSupportedProtocols()));
            }
        };
        webSocketClient = new WebSocketClient(sslContextFactory);
        // The client must be started before the transport below can open connections with it.
        webSocketClient.start();
        // WebSocket transport binding
        JettyWebSocketTransport jettyWebSocketTransport = new JettyWebSocketTransport(null, null, webSocketClient);
        bayeuxClient = new BayeuxClient(serverUrl + visitorChannelPath, jettyWebSocketTransport);
        // AckExtension asks the server to acknowledge delivered messages when the server supports
        // it.
        bayeuxClient.addExtension(new AckExtension());
        // Runs on every outgoing message; it always returns true, so nothing is ever dropped here.
        bayeuxClient.addExtension(new ClientSession.Extension.Adapter() {

            @Override
            public boolean send(ClientSession session, Message.Mutable message) {

                LogUtils.iTag(logTag, " will send Message: " + JsonUtil.toJSON(message));

                if ("/service/visitor/event".equals(message.getChannel())) {

                    Object objectData = message.getData();
                    Map<String, Object> msgData = null;
                    // A registration message is handed to MessageUtils whole and msgData stays
                    // null, so the bridgeMsgId, isResend and et handling below is skipped for it.
                    if (objectData instanceof RegistChatMsg) {
                        //109消息处理
                        LogUtils.iTag(logTag, " will send message, 109 handle");
                        MessageUtils.handleMessage(JsonUtil.toJSON(objectData), null, ChatCore.getInstance().getMessageGroupId(), null, 2);
                    } else if (objectData instanceof Map) {
                        msgData = message.getDataAsMap(true);
                    } else {
                        try {
                            // If bean conversion fails, the error is logged and msgData stays
                            // null, so the message is sent without local bookkeeping.
                            msgData = BeanToMapUtil.convertBean(objectData);
                        } catch (Exception e) {
                            LogUtils.eTag(logTag, e);
                        }
                    }

                    if (msgData != null) {

                        String bridgeMsgId = null;

                        if (msgData.containsKey("bridgeMsgId")) {
                            //将bridgeMsgId保存到本地
                            bridgeMsgId = String.valueOf(msgData.get("bridgeMsgId"));
                            // Records the bridgeMsgId against this Bayeux message id in the
                            // listener.
                            messageListener.putBridgeMsgId(message.getId(), bridgeMsgId);
                        }

                        int isResend = 0;
                        if (msgData.containsKey("isResend")) {
                            // Values are parsed from their string form, so both 1 and "1" work; a
                            // non-numeric value throws NumberFormatException out of send.
                            isResend = Integer.valueOf(String.valueOf(msgData.get("isResend")));
                        }

                        int et = 0;
                        if (msgData.containsKey("et")) {
                            et = Integer.valueOf(String.valueOf(msgData.get("et")));
                        }

                        //重发消息的不保存（isResend为1说明是重发消息）
                        if (isResend == 0) {
                            //104不保存
                            if (et != 104) {
                                // Example: {et:105, isResend:0} is stored here, while {et:104} and
                                // any message with isResend 1 are not. An isResend other than 0 or
                                // 1 gets no handling at all.
                                MessageUtils.handleMessage(JsonUtil.toJSON(msgData), null, ChatCore.getInstance().getMessageGroupId(), bridgeMsgId, Integer.valueOf(0), null, 2);
                            }
                        } else if (isResend == 1) {
                            LogUtils.iTag(logTag, "will send message, resend msg： " + JsonUtil.toJSON(msgData));
                            //重新发送的时候更新websocket库中该消息的时间
                            List<WebSocketMessage> currentMsgs = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySync(ChatCore.getInstance().getVisitorId(), null, bridgeMsgId, null, null);

                            // Only the first stored message that matches the visitor and
                            // bridgeMsgId has its time refreshed; when nothing matches, nothing
                            // changes.
                            if (!currentMsgs.isEmpty()) {
                                WebSocketMessage sendingMsg = currentMsgs.get(0);
                                sendingMsg.setTime(TimeUtils.getNowMills());
                                ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(sendingMsg);
                            }
                        }
                    }
                }

                message.getChannelId().toString().equals("/meta/handshake");

                return true;
            }
        });

        // Caps the reconnect backoff at 5000 ms.
        bayeuxClient.setOption("maxBackoff", 5 * 1000L);

        LogUtils.iTag(logTag, " Step 1. init Client");
        LogUtils.iTag(logTag, " Setp 1. server url: " + serverUrl + visitorChannelPath);
    }

    public void disconnect() {
        LogUtils.iTag(logTag, "End. disconnect");

        try {
            if (bayeuxClient != null) {
                bayeuxClient.disconnect();
                // Stopped on the connect executor: the listener calls this on the client's own
                // threads, and a Jetty client stopping from one of them waits 15 s for itself.
                final WebSocketClient client = webSocketClient;
                ChatCore.getExecutors().wsNetworkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            client.stop();
                        } catch (Exception e) {
                            LogUtils.eTag(logTag, e, "disconnect fail");
                        }
                    }
                });
                LogUtils.iTag(logTag, " disconnect success");
            }
        } catch (Exception e) {
            LogUtils.eTag(logTag, e, "disconnect fail");
        }
    }

    /**
     * Synchronized so two reconnects cannot interleave. The order is fixed: drop the old client,
     * build a new one, then handshake.
     */
    public synchronized void connect() throws Exception {

        //删掉之前的 client
        disconnect();

        //新建一个client
        initClient();

        // A client fresh from initClient is neither connected nor handshook, so this branch is the
        // normal path.
        if (!bayeuxClient.isConnected() && !bayeuxClient.isHandshook()) {

            if (handshakeMsg == null) {
                throw new RuntimeException("handshakeMsg must be inited befor start chat ");
            }

            ChatCore.getInstance().setChatStatus(1, false);

            // The listener is kept across reconnects; resetSession points it at this client again,
            // and routeEntranceEnabled is cleared.
            if (messageListener == null) {
                messageListener = new EChatMessageListener(this);
            } else {
                messageListener.resetSession(this);
                messageListener.routeEntranceEnabled = false;
            }

            LogUtils.iTag(logTag, " Step 2.1. start handshake: " + handshakeMsg.toJson());
            Map<String, Object> ext = new HashMap<>();
            // Passed as handshake message fields, so handshakeMsg travels under the "data" key.
            ext.put("data", handshakeMsg);

            // Asynchronous: the handshake result arrives at messageListener, not as a return
            // value.
            bayeuxClient.handshake(ext, messageListener);
            MessageUtils.handleMessage(handshakeMsg.toJson(), null, ChatCore.getInstance().getMessageGroupId(), null, 3);
        } else {
            LogUtils.iTag(logTag, " handshaked, don't resend");
        }
    }

    public void subscribeVisitorChannels() {
        LogUtils.iTag(logTag, " Step 3.1. subscribe about channel: ");
        subscribeCount = 0;
        // The batch sends all four subscribe requests together; handshakedMsg must already be set.
        bayeuxClient.startBatch();

        subscribeCount++;
        chatChannel = bayeuxClient.getChannel(VisitorChannel.getVisitorChatChannel(handshakedMsg.companyId, handshakedMsg.visitorId));
        chatChannel.subscribe(messageListener, messageListener);

        subscribeCount++;
        sessionChannel = bayeuxClient.getChannel(VisitorChannel.getVisitorSessionChannel(handshakedMsg.companyId, handshakedMsg.visitorId, handshakedMsg.sessionId));
        sessionChannel.subscribe(messageListener, messageListener);

        // 访客自己的消息
        subscribeCount++;
        selfMsgChannel = bayeuxClient.getChannel("/visitor/selfmsg");
        selfMsgChannel.subscribe(messageListener, messageListener);

        subscribeCount++;
        companyChannel = bayeuxClient.getChannel(VisitorChannel.getVisitorChatCompanyChannel(handshakedMsg.companyId));
        companyChannel.subscribe(messageListener, messageListener);

        LogUtils.iTag(logTag, subscribeCount);
        bayeuxClient.endBatch();
    }

    public void registDefaultChat(){
        // The loading flag is passed as isRouteChange and then cleared. So only the first default
        // registration after loading omits the last talkId and sets changeRoute.
        registChat("109", null, null, null, null, null, null, ChatCore.getInstance().isLoading());
        ChatCore.getInstance().setLoading(false);
    }

    //发布，访客发起聊天
    //主动触发的，没有autologin那些标记
    public void registChatByType(String type) {
        registChat(type, null, null, null, null, null, null, false);
    }

    public void registChat(String type, String routeId, String routeEntranceTheme, String robotToHumanKey, String eventId, String echatTag, ChatParamConfig tempConfig, boolean isRouteChange) {
        RegistChatMsg registChatMsg = new RegistChatMsg();
        registChatMsg.companyId = ChatCore.getInstance().getCompanyId();
        registChatMsg.media = handshakeMsg.media;
        registChatMsg.osName = "android";
        registChatMsg.osVersion = Build.VERSION.RELEASE;
        registChatMsg.setEt(registChatMsg.getEt());
        registChatMsg.browserName = "Webview";

        ChatParamConfig chatParamConfig;

        // A tempConfig replaces the stored config for this registration only.
        if (tempConfig != null) {
            //如果有临时的config，使用临时
            chatParamConfig = tempConfig;
        } else {
            //没有再拿配置中的
            chatParamConfig = ChatCore.getInstance().getChatParamConfig();
        }

        /**
         * 添加echattag
         */
        if (!TextUtils.isEmpty(echatTag)) {
            registChatMsg.echatTag = echatTag;
        } else {
            // Tag precedence: the echatTag argument, then chatParamConfig's tag, then the stored
            // config's tag. When tempConfig is null, the last two are the same object.
            if (TextUtils.isEmpty(chatParamConfig.getEchatTag())) {
                registChatMsg.echatTag = ChatCore.getInstance().getChatParamConfig().getEchatTag();
            } else {
                registChatMsg.echatTag = chatParamConfig.getEchatTag();
            }
        }

        SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();

        /**
         * 记住上次的talkId，将这次的talkId带给服务器端
         */
        if (ChatCore.getInstance().isLastHaveChatStatus() || ChatCore.getInstance().isAutoLogin()) {
            LogUtils.iTag(logTag, String.format(" Step.4 registChatAction: add last talkId: %s", sdkGlobeData.talkId));
            if (!TextUtils.isEmpty(ChatCore.getInstance().getTalkId())) {
                if (!isRouteChange) {
                    //路由切换时不带上次的talkId
                    registChatMsg.talkId = ChatCore.getInstance().getTalkId();
                }
            }
        }

        /**
         * 如果是上次的续接聊天，需要传续接聊天的nonce和reChatTag
         */
        if (ChatCore.getInstance().isNotified()) {
            LogUtils.iTag(logTag, String.format("Step.4 registChatAction: continue chat, add nonce: %s reChatTag: %s", sdkGlobeData.nonce, sdkGlobeData.reChatTag));
            //将上次续接聊天有关的标记填充到cometd消息
            registChatMsg.nonce = sdkGlobeData.nonce;
            registChatMsg.reChatTag = sdkGlobeData.reChatTag;
            //真正触发一次续接聊天之后，需要将标记设置为未通知
            ChatCore.getInstance().setNotified(false);
        }

        /**
         * 添加路由ID和路由入口的主题
         */
        if (!TextUtils.isEmpty(routeId) && !TextUtils.isEmpty(routeEntranceTheme)) {
            registChatMsg.routeId = routeId;
            registChatMsg.routeEntranceTheme = routeEntranceTheme;
        }

        /**
         *  如果需要发触达，使用之前存的一个触达
         */
        if (!TextUtils.isEmpty(robotToHumanKey)) {
            registChatMsg.robotToHumanKey = robotToHumanKey;
            registChatMsg.visEvt = visEvt;
            visEvt = null;
        }

        /**
         * 会话接入事件ID
         */
        if (!TextUtils.isEmpty(eventId)) {
            registChatMsg.eventId = eventId;
        }

        /**
         * 如果有传入VisEvt，优先使用，并保存传入的VisEvt
         */
        if (chatParamConfig.getVisEvt() != null) {
            registChatMsg.visEvt = chatParamConfig.getVisEvt();
            registChatMsg.visEvt.setCustomizeMsgType(2);
            registChatMsg.visEvt.setDedup(1);
            visEvt = registChatMsg.visEvt;
            ChatCore.getInstance().setVisEvt(registChatMsg.visEvt);
            chatParamConfig.setVisEvt(null);
            ChatCore.getInstance().setChatParamConfig(chatParamConfig);
        }

        if (isRouteChange) {
            registChatMsg.changeRoute = 1;
        }

        if (!"103".equals(type)) {
            "109".equals(type);
        }

        // The et type is set last, after every other field has been filled in.
        registChatMsg.setEt(type);

        messageListener.routeEntranceEnabled = false;

        LogUtils.iTag(logTag, " Step 4.1. (109) publish: " + registChatMsg.toJson());
        ClientSessionChannel chatChannel = bayeuxClient.getChannel("/service/visitor/event");
        // Asynchronous; the publish result is reported to messageListener.
        chatChannel.publish(registChatMsg, messageListener);

        ClientSessionChannel metaConnectChannel = bayeuxClient.getChannel("/meta/connect");
        List<ClientSessionChannel.ClientSessionChannelListener> listeners = metaConnectChannel.getListeners();
        // The listener is added to /meta/connect only when that channel has none, so repeated
        // registChat calls do not stack duplicate listeners.
        if (listeners == null || listeners.size() == 0) {
            metaConnectChannel.addListener(messageListener);
        }
    }

    /**
     * 订阅指定部门的全呼
     */
    public void subscribeDepartmentChannel() {
        LogUtils.iTag(logTag, "  649 subscribe depatment channel: ");
        SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
        // With no departmentId this does nothing, and subscribeCount keeps its previous value.
        if (TextUtils.isEmpty(sdkGlobeData.departmentId)) {
            return;
        }

        bayeuxClient.startBatch();
        // Overwrites the count of 4 left by subscribeVisitorChannels.
        subscribeCount = 1;

        ClientSessionChannel departmentChannel = bayeuxClient.getChannel(VisitorChannel.getDepartmentChannel(handshakedMsg.companyId, sdkGlobeData.departmentId));
        departmentChannel.subscribe(messageListener, messageListener);

        bayeuxClient.endBatch();
    }

    public void unsubscribeAll() {
        LogUtils.iTag(logTag, "unsubcribe channel");
        // Any failure is logged and not rethrown. The channel fields are kept after unsubscribing.
        try {
            bayeuxClient.startBatch();
            if (chatChannel != null) {
                chatChannel.unsubscribe(messageListener, messageListener);
            }
            if (sessionChannel != null) {
                sessionChannel.unsubscribe(messageListener, messageListener);
            }
            if (selfMsgChannel != null) {
                this.selfMsgChannel.unsubscribe(messageListener, messageListener);
            }

            if (companyChannel != null) {
                this.companyChannel.unsubscribe(messageListener, messageListener);
            }
            bayeuxClient.endBatch();
        } catch (Exception e) {
            LogUtils.eTag(logTag, e);
        }
    }

    /**
     * 取消聊天、会话订阅
     */
    public void unsubscribeChatAndSession() {
        //取消聊天的订阅
        if (chatChannel != null) {
            // These are not batched, unlike unsubscribeAll, and the field references are kept.
            chatChannel.unsubscribe(messageListener, messageListener);
        }
        //取消会话的订阅
        if (sessionChannel != null) {
            sessionChannel.unsubscribe(messageListener, messageListener);
        }

    }

    public void subscribeVisitorChat(String visitorId) {
        /////订阅频道
        chatChannel = bayeuxClient.getChannel(VisitorChannel.getVisitorChatChannel(handshakedMsg.companyId, visitorId));
        chatChannel.subscribe(messageListener, messageListener);
    }

    public void subscribeVisitorSession(String visitorId) {
        sessionChannel = bayeuxClient.getChannel(VisitorChannel.getVisitorSessionChannel(handshakedMsg.companyId, visitorId, handshakedMsg.sessionId));
        sessionChannel.subscribe(messageListener, messageListener);
    }

    public synchronized void sendJsonMessage(String message, final OnMessageSendCallback sendCallback) {

        //hook
        if (sendCallback != null) {
            // onSuccess fires with an empty BaseMessage before publishing, so it reports nothing
            // about delivery.
            sendCallback.onSuccess(new BaseMessage() {
            });
        }

        // The JSON text is converted to a string map before being published as the event data.
        Map<String, String> msgMap = JsonUtil.toMap(JsonUtil.fromJson(message));
        bayeuxClient.getChannel("/service/visitor/event").publish(msgMap, messageListener);
    }

    protected synchronized void publishMap(Map<String, String> message) {
        bayeuxClient.getChannel("/service/visitor/event").publish(message, messageListener);
    }

    public synchronized void sendMessage(SendMessage chatMsg, final OnMessageSendCallback callback) {
        //hook
        if (callback != null) {
            callback.onSuccess(new BaseMessage() {
            });
        }
        bayeuxClient.getChannel("/service/visitor/event").publish(chatMsg, messageListener);
    }

    /**
     * Not synchronized: connect() holds the lock while it stops the old client, whose threads may be
     * in a listener callback that asks this.
     */
    public boolean isConnected() {
        // The field is read once into a local, so a concurrent swap cannot null it between the
        // check and the call.
        BayeuxClient client = bayeuxClient;
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    /**
     * 主动结束聊天，清空重新接入的标记
     *
     * @param sendClose 是否发送关闭会话标记
     * @return 是否已发送
     */
    public boolean sendChatEnd(boolean sendClose) {
        // When not connected, it returns false and leaves the stored continuation markers
        // untouched.
        if (isConnected()) {
            SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
            // Clearing and saving these markers before publishing 107 stops the next registChat
            // from resuming this chat with the old nonce and reChatTag.
            sdkGlobeData.nativeStatus = null;
            sdkGlobeData.reChatTag = null;
            sdkGlobeData.nonce = null;
            ChatConfigStore.saveSDKGlobeData(sdkGlobeData);
            Map<String, String> msgMap = new HashMap<>();
            msgMap.put("et", "107");
            //发送关闭会话标记为 1
            if (sendClose) {
                // Without sendClose the event carries only et 107.
                msgMap.put("closeTag", "1");
            }

            LogUtils.iTag(logTag, "send 107: " + JsonUtil.toJSON(msgMap));
            publishMap(msgMap);
            return true;
        }
        return false;
    }


}
