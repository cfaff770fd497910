/*
 * Receives every Bayeux message that the visitor's CometD client session delivers and turns it
 * into chat state. Replies on meta channels drive the handshake, subscribe, unsubscribe and
 * connect flow. Data messages are routed by their "mt" field through handleMessageByType. Handlers
 * update the shared ChatCore singleton (chat status, talk id, visitor id, bound flag), the
 * SDKGlobeData persisted through ChatConfigStore, and the local message and talk-record
 * repositories, and most then forward the payload to MessageUtils.handleMessage. The expected
 * order is: handshake, then the 600 receipt, which subscribes the visitor channels, then subscribe
 * acknowledgements counted until all have arrived, then registration or a waiting status. Counters
 * and flags kept on the instance carry this flow across callbacks.
 */
package com.landaria.echatsdk.service;

import android.text.TextUtils;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.callback.OnMessageSendCallback;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatHandler;
import com.landaria.echatsdk.core.VisitorChatClient;
import com.landaria.echatsdk.data.StaffUtils;
import com.landaria.echatsdk.data.source.TalkIdMsgGroupIdRepository;
import com.landaria.echatsdk.data.source.WebSocketMessageDataSource;
import com.landaria.echatsdk.data.source.WebSocketMessageRepository;
import com.landaria.echatsdk.db.TalkIDJionMsgGroupIDDao;
import com.landaria.echatsdk.model.SDKGlobeData;
import com.landaria.echatsdk.model.StaffInfo;
import com.landaria.echatsdk.model.TalkIDJionMsgGroupID;
import com.landaria.echatsdk.model.UploadServiceData;
import com.landaria.echatsdk.model.VisitorChannel;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.WorkOrderToken;
import com.landaria.echatsdk.model.msg.local.FileLocalMsg;
import com.landaria.echatsdk.model.msg.local.ImageLocalMsg;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.model.msg.local.VideoLocalMsg;
import com.landaria.echatsdk.model.msg.local.VoiceLocalMsg;
import com.landaria.echatsdk.model.msg.receive.FileUploadSucceedMsg;
import com.landaria.echatsdk.model.msg.receive.HandshakedMsg;
import com.landaria.echatsdk.model.msg.receive.ImageUploadSucceedMsg;
import com.landaria.echatsdk.model.msg.receive.MediaFileTokenMsg;
import com.landaria.echatsdk.model.msg.receive.ReceiveFileMsg;
import com.landaria.echatsdk.utils.ConvertUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.RegexUtils;
import com.landaria.echatsdk.utils.SPUtils;
import com.landaria.echatsdk.utils.TimeUtils;
import com.landaria.echatsdk.utils.Utils;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.EChatMessageSubscription;
import com.landaria.echatsdk.utils.privacy.CrashUtils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : websocket message callback
 */
public class EChatMessageListener implements ClientSessionChannel.MessageListener {

    private static final String TAG = "EChat_ChatGetmsg";
    /**
     * Session used to subscribe, unsubscribe, register and disconnect. It is replaced through
     * resetSession, so handlers always act on the client that resetSession last supplied.
     */
    private VisitorChatClient chatSession;
    /**
     * Counts successful subscribe acknowledgements. In the normal flow it is compared with
     * chatSession.getSubscribeCount(); while resubscribing it is compared with 2. It goes back to
     * 0 as soon as the target is reached, so the next round starts from zero.
     */
    private int subscribeCount = 0;
    /**
     * Holds the talk id taken from the last 928 unread list. resetChatState clears it to an empty
     * string when a chat ends.
     */
    private String lastTalkId = "";
    /**
     * Becomes true when a 649 message arrives and false again in resetSession. When a 10009 close
     * is marked abnormal, this flag chooses between status 12 (649 seen on this session) and 13
     * (not seen).
     */
    private boolean statusCenterReceived = false;
    /**
     * Set to true when a 600 receipt's data contains the key routeEntranceInfoString. Once every
     * subscription has succeeded, this flag makes handleSubscribeResult set chat status 6 instead
     * of calling registDefaultChat. No method in this class sets it back to false.
     */
    public boolean routeEntranceEnabled = false;
    /**
     * True between a 923 visitor id change and the second successful resubscribe. While it is set,
     * unsubscribe replies trigger a new subscription and subscribe replies bypass
     * handleSubscribeResult.
     */
    private boolean resubscribing = false;

    // message id -> bridge message id
    private Map<String, String> bridgeMsgIds = new HashMap<>();

    /**
     * Keeps the client session whose channel replies this listener will interpret.
     */
    public EChatMessageListener(VisitorChatClient chatSession) {
        this.chatSession = chatSession;
    }

    /**
     * Swaps in a new client session and clears statusCenterReceived, so an abnormal close on the
     * new session reports 13 until a fresh 649 arrives. Counters, routeEntranceEnabled and the
     * bridge id map are kept as they are.
     */
    public void resetSession(VisitorChatClient chatSession) {
        statusCenterReceived = false;
        this.chatSession = chatSession;
    }

    /**
     * Failure counter shared by the handshake path and the subscribe path, so failures from both
     * add up. On the third failure the chat is marked bound, the session is disconnected and the
     * status is set to 14. The counter then returns to 0. Example: failures one and two each
     * disconnect and broadcast "RehandShake"; failure three logs "retry 2 count" and gives up.
     */
    private int retryCount = 0;
    private OnMessageSendCallback sendCallback;

    public void setSendCallback(OnMessageSendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    /**
     * Links the id of an outgoing event message to its local bridge message id. When the
     * /service/visitor/event reply with that id arrives, onMessage uses the link to update the
     * stored message's send status and then removes the entry. Putting the same message id again
     * overwrites the earlier bridge id.
     */
    public void putBridgeMsgId(String messageId, String bridgeMsgId) {
        this.bridgeMsgIds.put(messageId, bridgeMsgId);
    }

    /**
     * Routes each reply by channel id: meta channels first, then the visitor event channel, then
     * all other channels through dispatchMessage. After the routing, saveMessageMid runs for every
     * message except /meta/connect replies, even when a handler has thrown.
     */
    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {

        // Connect replies only toggle auto-login: a failed connect sets it true and a successful
        // one sets it false. The early return keeps these frequent replies out of the log and out
        // of mid saving.
        if (channel.getChannelId().toString().equals("/meta/connect")) {
            if (!message.isSuccessful()) {
                ChatCore.getInstance().setAutoLogin(true);
            } else {
                ChatCore.getInstance().setAutoLogin(false);
            }
            return;
        }

        LogUtils.iTag(TAG, "onMessage Callback: " + message.getJSON());

        // Any exception thrown by the handlers below is logged here rather than propagated, so one
        // malformed message cannot stop the session callback, and saveMessageMid still runs.
        try {
            if (channel.getChannelId().toString().equals("/meta/handshake")) {
                LogUtils.iTag(TAG, " Step 0. get handshaked msg (11001): ");
                LogUtils.json(TAG, message.getJSON());

                // Step 1: handshake response
                if (message.isSuccessful()) {
                    // A successful handshake reply goes through the same mt-based dispatch as data
                    // messages. Without a data map, dispatchMessage hands the raw JSON to
                    // MessageUtils in mode 4.
                    dispatchMessage(message);
                } else {
                    LogUtils.iTag(TAG, " handshake fail: retry " + retryCount);
                    // The counter is bumped before the check, so the check stays below 3 for the
                    // first two failures and reaches 3 on the third.
                    retryCount++;
                    if (retryCount >= 3) {
                        LogUtils.iTag(TAG, String.format(" retry %d count", (retryCount - 1)));
                        // The chat is marked bound before disconnecting, and status 14 is set only
                        // after the disconnect, so listeners of the status see a session that is
                        // already closed.
                        ChatCore.getInstance().setBound(true);
                        chatSession.disconnect();
                        ChatCore.getInstance().setChatStatus(14);
                        retryCount = 0;
                    } else {
                        // Disconnects the current session and then broadcasts "RehandShake", which
                        // lets the component handling that broadcast start a new handshake.
                        chatSession.disconnect();
                        ChatHandler.getInstance().broadcastNewService("RehandShake", null);
                    }
                }

            } else if (channel.getChannelId().toString().equals("/meta/subscribe")) {
                // subscribe response
                if (!resubscribing) {
                    // Outside a resubscribe, every subscribe reply, successful or not, goes to
                    // handleSubscribeResult.
                    handleSubscribeResult(message);
                } else {
                    // While resubscribing, only successful replies count, and failures are ignored
                    // here. Example: the chat channel succeeds (count 1), then the session channel
                    // succeeds (count 2), which resets the count and ends the resubscribe.
                    if (message.isSuccessful()) {
                        subscribeCount++;
                        if (subscribeCount == 2) {
                            subscribeCount = 0;
                            resubscribing = false;
                        }
                    }
                }

            } else if (channel.getChannelId().toString().equals("/meta/unsubscribe")) {
                // unsubscribe response
                if (message.isSuccessful() && resubscribing && message.containsKey("subscription")) {
                    // After a 923 visitor id change, each successful unsubscribe reply
                    // resubscribes the same kind of channel. The subscription uses ChatCore's
                    // visitor id, which the 923 handler has already replaced. Example: a
                    // subscription containing "/visitor/chat" leads to
                    // subscribeVisitorChat(newId).
                    String subscription = String.valueOf(message.get("subscription"));
                    if (subscription.contains("/visitor/chat")) {
                        chatSession.subscribeVisitorChat(ChatCore.getInstance().getVisitorId());
                    } else if (subscription.contains("/visitor/session")) {
                        chatSession.subscribeVisitorSession(ChatCore.getInstance().getVisitorId());
                    }
                }

            } else if (channel.getChannelId().toString().equals("/meta/disconnect")) {
                // disconnect response
                LogUtils.iTag(TAG, "confirm disconnect");
            } else if (channel.getChannelId().isMeta()) {
                // dispatch
                MessageUtils.handleMessage(message.getJSON(), null, ChatCore.getInstance().getMessageGroupId(), null, 0);
            } else {
                // other

                if (channel.getChannelId().toString().equals("/service/visitor/event")) {
                    // A failed event reply carries failure.message.data. Its "et" field selects
                    // which cleanup below applies, and the message's "id" field links it to a
                    // pending bridge id.
                    if (!message.isSuccessful()) {
                        JSONObject jsonObject = JsonUtil.fromJson(message.getJSON());
                        JSONObject failure = jsonObject.optJSONObject("failure");

                        String et = null;
                        JSONObject data = null;
                        if (failure != null) {
                            failure.optString("exception");
                            data = failure.optJSONObject("message").optJSONObject("data");
                            et = data.optString("et");
                        }

                        // When the failed reply's id has a pending bridge id, the first stored
                        // message with that bridge id in the current message group gets send
                        // status 2. A JSON object {bridgeMsgId, successful:false, id} is then
                        // dispatched through ChatHandler, and the mapping is removed. Every et
                        // value, 105 included, follows these steps.
                        String messageId = jsonObject.optString("id");
                        if (bridgeMsgIds.containsKey(messageId)) {
                            if ("105".equals(et)) {
                                JSONObject object = new JSONObject();
                                String bridgeMsgId = bridgeMsgIds.get(messageId);
                                object.put("bridgeMsgId", bridgeMsgId);
                                object.put("successful", false);
                                object.put("id", messageId);
                                // The lookup is limited to the current message group, and only the
                                // first match is updated and saved.
                                List<WebSocketMessage> msgs = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySync(null, Arrays.asList(ChatCore.getInstance().getMessageGroupId()), bridgeMsgId, null, null);
                                if (!msgs.isEmpty()) {
                                    WebSocketMessage webSocketMessage = msgs.get(0);
                                    webSocketMessage.setSendstatus(2);
                                    ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(webSocketMessage);
                                }
                                ChatHandler.getInstance().dispatchMessage(object.toString(), null);
                                bridgeMsgIds.remove(messageId);
                            } else {
                                JSONObject object = new JSONObject();
                                String bridgeMsgId = bridgeMsgIds.get(messageId);
                                object.put("bridgeMsgId", bridgeMsgId);
                                object.put("successful", false);
                                object.put("id", messageId);
                                List<WebSocketMessage> msgs = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySync(null, Arrays.asList(ChatCore.getInstance().getMessageGroupId()), bridgeMsgId, null, null);
                                if (!msgs.isEmpty()) {
                                    WebSocketMessage webSocketMessage = msgs.get(0);
                                    webSocketMessage.setSendstatus(2);
                                    ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(webSocketMessage);
                                }
                                ChatHandler.getInstance().dispatchMessage(object.toString(), null);
                                bridgeMsgIds.remove(messageId);
                            }
                        }

                        // For et "123", the stored message whose clientFileId matches gets local
                        // send status 3, its media token JSON cleared and its uploading flag
                        // reset. After the save completes, an "uploadProgress" event carries the
                        // updated local message. Only the first match is changed.
                        if ("123".equals(et)) {
                            String clientFileId = data.optString("clientFileId");
                            List<WebSocketMessage> list = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(clientFileId);
                            if (!list.isEmpty()) {
                                WebSocketMessage webSocketMessage = list.get(0);
                                LocalMsg localMsg = MessageUtils.handleWBMessageToLocalMsg(webSocketMessage);
                                localMsg.sendStatus = 3;
                                localMsg.originMediaTokenMsgJson = null;
                                localMsg.isUploading = false;
                                webSocketMessage.setData(JsonUtil.toJSON(localMsg));
                                ChatCore.getInstance().getWebSocketMessageRepository().save(webSocketMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
                                    @Override
                                    public void onLoaded(Long id) {
                                        MessageUtils.handleSDKMessage("uploadProgress", JsonUtil.toJSON(localMsg));
                                    }
                                });
                            }
                        }
                        // Failed event replies stop here and never reach dispatchMessage.
                        // saveMessageMid still runs after the try block.
                        return;
                    }

                    // On a successful event reply, the bridge id is written into the message
                    // itself so that downstream dispatch can see it. Every stored message with
                    // that bridge id across the current talk's groups gets send status 1, and the
                    // mapping is removed.
                    String messageId = message.getId();
                    String bridgeMsgId = bridgeMsgIds.get(messageId);
                    if (!TextUtils.isEmpty(bridgeMsgId)) {
                        message.put("bridgeMsgId", bridgeMsgId);
                        List<WebSocketMessage> messages = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySync(null, EChatPrivacyUtils.getCurrentTalkGroupIds(), bridgeMsgId, null, null);
                        if (!messages.isEmpty()) {
                            for (int i = 0; i < messages.size(); i++) {
                                WebSocketMessage webSocketMessage = messages.get(i);
                                webSocketMessage.setSendstatus(1);
                                ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(webSocketMessage);
                            }
                        }
                        bridgeMsgIds.remove(messageId);
                    }
                }
                // Every non-meta channel ends here, event replies included once their bridge
                // handling is done.
                dispatchMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.eTag(TAG, e);
        }

        // Runs after the try block, so the mid of a handled message is saved even if its handler
        // failed partway.
        saveMessageMid(message);
    }

    /**
     * Disconnects the session when the message or its data map is null. Otherwise it only reads
     * the mt value and leaves the session as it is.
     */
    private void checkMessageData(Message message) {
        if (message != null && message.getDataAsMap() != null) {
            String.valueOf(message.getDataAsMap().get("mt"));
        } else {
            chatSession.disconnect();
        }

    }

    /**
     * Replies for the department channel are checked first and only logged, so they never count
     * toward the visitor subscriptions. Any other successful reply increments subscribeCount. When
     * the count equals the number of channels the session subscribed, it resets and either
     * registers the default chat or, when routing entrance is enabled, sets status 6. Failures
     * share retryCount with the handshake path.
     */
    private void handleSubscribeResult(Message message) {
        if (message.containsKey("subscription")) {

            SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
            // The department channel address is rebuilt from the company id and the departmentId
            // that a 649 stored, then compared with the reply's subscription. That subscription is
            // made later by 649, after the visitor channels.
            String departmentAddress = VisitorChannel.getDepartmentChannel(ChatCore.getInstance().getCompanyId(), sdkGlobeData.departmentId);
            if (departmentAddress.equals(message.get("subscription"))) {
                if (message.isSuccessful()) {
                    LogUtils.iTag(TAG, " 649 Subscribe depatment: successful");
                } else {
                    LogUtils.iTag(TAG, " 649 Subscribe depatment: failed");
                }
                return;
            }
        }

        if (message.isSuccessful()) {
            LogUtils.iTag(TAG, " Step 3.2. Subscribe channel: ");
            subscribeCount++;
            LogUtils.iTag(TAG, " Subscribe channel count:" + subscribeCount);

            // The check is for equality, and the count resets to 0 when it matches. Example: with
            // three visitor channels, the third success triggers registration, and a fourth reply
            // would start a new count at 1.
            if (subscribeCount == chatSession.getSubscribeCount()) {
                subscribeCount = 0;
                if (!routeEntranceEnabled) {
                    chatSession.registDefaultChat();
                } else {
                    ChatCore.getInstance().setChatStatus(6);
                }
            }
        } else {
            LogUtils.iTag(TAG, " Step 3.2. Subscribe channel failed: ");
            retryCount++;
            if (retryCount >= 3) {
                LogUtils.iTag(TAG, String.format("Step 3.2. Subscribe channel failed, retry %d count", (retryCount - 1)));
                ChatCore.getInstance().setBound(true);
                chatSession.disconnect();
                ChatCore.getInstance().setChatStatus(14);
                retryCount = 0;
            } else {
                chatSession.disconnect();
                ChatHandler.getInstance().broadcastNewService("RehandShake", null);
            }
        }
    }

    /**
     * Reads mid and mt from the data map as strings and lets saveMidIfNeeded decide whether to
     * persist the mid.
     */
    private void saveMessageMid(Message message) {
        // meta replies carry no data
        if (message.getDataAsMap() == null) {
            return;
        }
        String mid = String.valueOf(message.getDataAsMap().get("mid"));
        String mt = String.valueOf(message.getDataAsMap().get("mt"));
        saveMidIfNeeded(mid, mt);
    }

    /**
     * Persists the mid into SDKGlobeData only for the seven listed mt values. Example: mt "640"
     * with mid "1234" stores "1234"; mt "605" stores nothing. resetChatState clears the stored mid
     * when a chat ends.
     */
    private void saveMidIfNeeded(String mid, String mt) {
        if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(mt)) {
            switch (mt) {
                case "621":
                case "640":
                case "641":
                case "642":
                case "647":
                case "648":
                case "943":
                    LogUtils.iTag(TAG, " save mid : " + mid);
                    SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
                    sdkGlobeData.mid = mid;
                    ChatConfigStore.saveSDKGlobeData(sdkGlobeData);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the mt field of the data map to pick a handler. A data map with no mt, or an empty mt,
     * is dropped silently. A message with no data map goes to MessageUtils with mode 4. A
     * non-string mt throws ClassCastException, which is caught in onMessage.
     */
    private void dispatchMessage(Message message) {

        String interactionType = "";

        if (message.getDataAsMap() != null) {
            interactionType = (String) message.getDataAsMap().get("mt");
            Map<String, Object> data = message.getDataAsMap();

            if (!TextUtils.isEmpty(interactionType)) {
                handleMessageByType(data, interactionType, message.getJSON());
            }
        } else {
            MessageUtils.handleMessage(message.getJSON(), null, null, null, 4);
        }
    }

    /**
     * Called with the full message JSON from dispatchMessage, and with a null msgJson from the 874
     * and 928 list handlers, whose map values are all strings. Branches that need JSON fall back
     * to new JSONObject(data) when msgJson is null. Branches either return early after their own
     * forwarding or fall through to the generic MessageUtils call at the end.
     */
    private void handleMessageByType(Map<String, Object> data, String interactionType, String msgJson) {
        Integer mid = null;
        // The mid is parsed as an int and handed to MessageUtils. A mid that is not numeric throws
        // NumberFormatException, which reaches onMessage's catch and skips the whole message.
        if (data != null && data.containsKey("mid")) {
            mid = Integer.parseInt(String.valueOf(data.get("mid")));
        }

        // Close message. The next status starts at 5 and is then overridden by the close type:
        // type 4 gives 9, type 9 keeps the current status, and type 11 gives 15. If isNormal is 0,
        // the result is replaced by 12 or 13, depending on whether a 649 was seen. Example: type
        // 11 with isNormal 0 and no 649 ends at 13.
        if (interactionType.equals("10009")) {
            LogUtils.iTag(TAG, "receive (10009) msg, close: " + msgJson);

            // parse
            JSONObject jsonObject = JsonUtil.fromJson(msgJson).optJSONObject("data");
            int closeType = jsonObject.optInt("type");
            int isNormal = jsonObject.optInt("isNormal");
            String stateMsg = jsonObject.optString("msg");

            ChatCore.getInstance().setServiceStateMsg(stateMsg);

            // chat state
            int nextStatus = 5;

            nextStatus = closeType == 4 ? 9 : nextStatus;
            nextStatus = closeType == 9 ? ChatCore.getInstance().getChatStatus() : nextStatus;
            nextStatus = closeType == 11 ? 15 : nextStatus;

            // abnormal close
            if (isNormal == 0) {
                nextStatus = statusCenterReceived ? 12 : 13;
            }

            // set last talkId
            if (closeType != 11 && TextUtils.isEmpty(ChatCore.getInstance().getTalkId())) {
                Object[] lastTalkIdAndTpe = getLastTalkIdAndType();
                if (lastTalkIdAndTpe != null) { // have such info
                    LogUtils.iTag(TAG, "receive (10009) msg, set last talkid and type to this msgs");
                    String talkId = null;
                    int talkType = 0;
                    // If either cast fails, talkId stays null and the type stays 0, so saveTalkId
                    // only refreshes the record's time.
                    try {
                        talkId = (String) lastTalkIdAndTpe[0];
                        talkType = (int) lastTalkIdAndTpe[1];
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e);
                    }
                    saveTalkId(talkId, talkType);
                }
            }

            // resetChatState runs while the old status is still in place, because its unread
            // update checks for status 2. The new status is set only after unsubscribing and
            // disconnecting.
            resetChatState();
            ChatCore.getInstance().setBound(false);
            chatSession.unsubscribeAll();
            chatSession.disconnect();
            ChatCore.getInstance().setChatStatus(nextStatus);

            // Clears the memory cache, which also drops any clientFileIds that removeClientFileId
            // tracks.
            ChatCore.getInstance().getMemoryCache().clear();
            updateTitle();
        } else if (interactionType.equals("11002")) {
            JSONObject jsonObject = JsonUtil.fromJson(msgJson).optJSONObject("data");
            String sdkHtmlZipVersion = jsonObject.optString("sdkHtmlVersion");
            int sdkHtmlForceUpdate = jsonObject.optInt("sdkHtmlForceUpdate");
            long sdkHtmlUpdateInterval = jsonObject.optLong("sdkHtmlUpdateInterval");
            H5ResAutoUpdateUtils.getInstance(ChatCore.getInstance().getApplication()).setUpdateInterval(sdkHtmlUpdateInterval);
            if (sdkHtmlForceUpdate == 1 && H5ResAutoUpdateUtils.ifNeedUpdate(sdkHtmlZipVersion)) {
                if (!H5ResAutoUpdateUtils.getInstance(ChatCore.getInstance().getApplication()).isUpdateRunning()) {
                    H5ResAutoUpdateUtils.getInstance(ChatCore.getInstance().getApplication()).startUpdate(new H5ResAutoUpdateUtils.AutoUpdateCallBack() {
                        @Override
                        public void ok() {
                            LogUtils.iTag(TAG, "mt = 11002, update h5 res successful");
                        }

                        @Override
                        public void failed() {
                            LogUtils.iTag(TAG, "mt = 11002, no update/failed");
                        }

                        @Override
                        public void noUpdate() {
                            LogUtils.iTag(TAG, "mt = 11002 , no update");

                        }

                        @Override
                        public void isRunning() {

                        }
                    });
                }
            }
        } else if (interactionType.equals("605")) {
            // A chat-end message. Without msgJson (list replay), the data map itself is wrapped as
            // the JSON object.
            LogUtils.iTag(TAG, "mt = 605, chat end: " + msgJson);

            JSONObject jsonObject = msgJson != null ? JsonUtil.fromJson(msgJson).optJSONObject("data") : new JSONObject(data);
            int isTransformChat = 0;
            // A missing changeRoute counts as 0.
            if (jsonObject.has("changeRoute")) {
                isTransformChat = jsonObject.optInt("changeRoute");
            }

            ChatCore.getInstance().setBound(false);

            // A non-zero changeRoute only clears the bound flag and keeps the session. Otherwise
            // the chat state is reset, the session is torn down, and the status becomes 5 unless
            // it is already 11.
            if (isTransformChat == 0) {
                resetChatState();
                chatSession.unsubscribeAll();
                chatSession.disconnect();

                if (ChatCore.getInstance().getChatStatus() != 11) {
                    ChatCore.getInstance().setChatStatus(5);
                }

                ChatCore.getInstance().getMemoryCache().clear();
                updateTitle();
            }
        } else if (interactionType.equals("600")) {
            // 600
            LogUtils.iTag(TAG, " mt = 600 handshake receipt ->  " + msgJson);
            // Handshake receipt. If conversion to HandshakedMsg fails, none of the session setup
            // below runs, but the payload is still forwarded after this block.
            JSONObject jsonObject = JsonUtil.fromJson(msgJson).optJSONObject("data");
            Object visitorRegister = JsonUtil.toBean(jsonObject.toString(), HandshakedMsg.class);

            if (visitorRegister instanceof HandshakedMsg) {
                HandshakedMsg handshakedMsg = (HandshakedMsg) visitorRegister;
                chatSession.setHandshakedMsg(handshakedMsg);

                LogUtils.iTag(TAG, " Step 2.3. mt = 600 handshaked successful: 600 companyid： " + handshakedMsg.companyId);

                // An empty encryptVID leaves the previously set value in place.
                if (!TextUtils.isEmpty(handshakedMsg.encryptVID)) {
                    ChatCore.getInstance().setEncryptVid(handshakedMsg.encryptVID);
                }

                ChatCore.getInstance().setApiServerHost(handshakedMsg.apiServerDomain);

                // save
                SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
                // A companyId of 0 leaves both the stored and the in-memory company id unchanged.
                if (handshakedMsg.companyId != 0) {
                    sdkGlobeData.companyId = String.valueOf(handshakedMsg.companyId);
                    ChatCore.getInstance().setCompanyId(handshakedMsg.companyId);
                    ChatConfigStore.saveSDKGlobeData(sdkGlobeData);
                }
                ChatCore.getInstance().setVisitorId(handshakedMsg.visitorId);
                // The crash logs not yet sent go to the API now that it and the visitor are known.
                CrashUtils.handleUploadLog();
                // Writes the visitor id onto the earliest talk record of the current message
                // group. The query is limited to one row, so at most that one record changes.
                if (!TextUtils.isEmpty(handshakedMsg.visitorId)) {
                    List<TalkIDJionMsgGroupID> talkIDJionMsgGroupIDS =
                            ChatCore.getInstance().getTalkIdMsgGroupIdRepository().
                                    getTalkIDJionMsgGroupIDsBySync(null, null, null,
                                            Arrays.asList(ChatCore.getInstance().getMessageGroupId()),
                                            TalkIDJionMsgGroupIDDao.Properties.Time, "ASC", 1, null);
                    if (talkIDJionMsgGroupIDS.size() == 1) {
                        TalkIDJionMsgGroupID idJionMsgGroupID = talkIDJionMsgGroupIDS.get(0);
                        idJionMsgGroupID.setVisitorId(handshakedMsg.visitorId);
                        ChatCore.getInstance().getTalkIdMsgGroupIdRepository().saveBySync(idJionMsgGroupID);
                    }
                }

                // SDKGlobeData is read again after the earlier save, so these session fields are
                // written on top of the latest stored copy.
                SDKGlobeData sdkGlobeData1 = ChatConfigStore.getSDKGlobeData();
                sdkGlobeData1.sessionId = handshakedMsg.sessionId;
                sdkGlobeData1.uploadFileSize = handshakedMsg.uploadFileSize;
                sdkGlobeData1.uploadFileType = handshakedMsg.uploadFileType;
                ChatConfigStore.saveSDKGlobeData(sdkGlobeData1);

                // vip
                String uid = ChatCore.getInstance().getChatParamConfig().getUid();
                String metaData = ChatCore.getInstance().getChatParamConfig().getMetaData();
                if (!TextUtils.isEmpty(metaData)) {
                    if (handshakedMsg.visitorType == 1) {
                        ChatCore.getInstance().getUserVip().setUid(uid).updateMetaData(metaData);
                        LogUtils.iTag(TAG, "user vip info - uid: " + uid + " -> set metaData: " + metaData);
                    } else {
                        ChatCore.getInstance().getUserVip().setUid(uid).clearMetaData();
                        LogUtils.iTag(TAG, "user vip info - uid: " + uid + " -> clear metaData, mistake/not vip");
                    }

                    ChatCore.getInstance().getUserVip().save();
                }

                // services
                UploadServiceData uploadServiceData = new UploadServiceData();
                Map<Integer, HandshakedMsg.FileUploadInfoBean> map = new HashMap<>();
                if (handshakedMsg.fileUploadInfos != null) {
                    for (HandshakedMsg.FileUploadInfoBean info :
                            handshakedMsg.fileUploadInfos) {
                        map.put(info.uploadServiceType, info);
                    }
                }

                if (map.isEmpty()) {
                    LogUtils.w(TAG, " mt = 600 upload server is empty, ozr");
                } else {
                    uploadServiceData.datas = map;
                }

                ChatConfigStore.setUploadServices(uploadServiceData);

                // config
                try {
                    // A failure to update the rules is logged and swallowed, so routing, the H5
                    // update and channel subscription still happen.
                    I18nRulesUtils.getInstance(Utils.getApp().getApplicationContext()).updateRes(handshakedMsg.localPushRule);
                    LogUtils.w(TAG, "mt = 600 update I18nRules successful", handshakedMsg.localPushRule);
                } catch (Exception e) {
                    LogUtils.w(TAG, "mt = 600 update I18nRules failed", handshakedMsg.localPushRule);
                }

                // routing table
                if (data.containsKey("routeEntranceInfoString")) {
                    routeEntranceEnabled = true;
                    ChatCore.getInstance().setLastHaveChatStatus(false);
                }

                // update html and reset autoupdate time
                H5ResAutoUpdateUtils.getInstance(Utils.getApp()).setUpdateInterval(handshakedMsg.sdkHtmlUpdateInterval);
                // Same guarded H5 update as the 11002 branch. After it, the visitor channels are
                // subscribed, and handleSubscribeResult counts those replies.
                if (handshakedMsg.sdkHtmlForceUpdate == 1 && H5ResAutoUpdateUtils.ifNeedUpdate(handshakedMsg.sdkHtmlVersion)) {
                    if (!H5ResAutoUpdateUtils.getInstance(ChatCore.getInstance().getApplication()).isUpdateRunning()) {
                        H5ResAutoUpdateUtils.getInstance(ChatCore.getInstance().getApplication()).startUpdate(new H5ResAutoUpdateUtils.AutoUpdateCallBack() {
                            @Override
                            public void ok() {
                                LogUtils.iTag(TAG, "mt = 600, update h5 res successful");
                            }

                            @Override
                            public void failed() {
                                LogUtils.iTag(TAG, "mt = 600, no update/failed");
                            }

                            @Override
                            public void noUpdate() {
                                LogUtils.iTag(TAG, "mt = 600, no update");

                            }

                            @Override
                            public void isRunning() {

                            }
                        });
                    }
                }

                // subscribe the chat channels
                chatSession.subscribeVisitorChannels();
            }

            // The 600 payload is forwarded here and the method returns, so the generic forwarding
            // at the end does not run a second time.
            MessageUtils.handleMessage(JsonUtil.toJSON(data), interactionType, ChatCore.getInstance().getMessageGroupId(), null, 0);
            return;
        } else if (interactionType.equals("604")) {
            LogUtils.iTag(TAG, " mt = 604 chat start: " + msgJson);
            // Chat start. When it is replayed from a list, staffDetailInfo arrives as a JSON
            // string rather than an object, so it is parsed separately.
            JSONObject jsonObject = msgJson != null ? JsonUtil.fromJson(msgJson).optJSONObject("data") : new JSONObject(data);
            final int staffId = jsonObject.optInt("staffId");
            final String staffNickName = jsonObject.optString("staffNickName");
            JSONObject staffDetailInfo = jsonObject.optJSONObject("staffDetailInfo");
            if (staffDetailInfo == null && msgJson == null) {
                staffDetailInfo = JsonUtil.fromJson(jsonObject.optString("staffDetailInfo"));
            }
            final String staffHeadUrl = staffDetailInfo.optString("staffHead");

            // The staff id, head URL and nickname are saved at once. The downloaded head path is
            // filled in later by the background task.
            SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
            sdkGlobeData.staffId = staffId;
            sdkGlobeData.staffHeadUrl = staffHeadUrl;
            sdkGlobeData.staffNickName = staffNickName;
            ChatConfigStore.saveSDKGlobeData(sdkGlobeData);

            // On the network executor: only a valid URL is used. A cached StaffInfo with the same
            // URL and a non-empty image path is reused; otherwise the image is downloaded and a
            // new StaffInfo is saved. Example: if the URL is unchanged but no image was stored, it
            // downloads again.
            ChatCore.getExecutors().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(staffHeadUrl) && RegexUtils.isURL(staffHeadUrl)) {
                        String staffHeadPath = null;
                        List<StaffInfo> staffInfos = StaffUtils.getInstance().get(staffId);
                        boolean needDownload = true;
                        if (staffInfos.size() > 0) {
                            StaffInfo staffInfo = staffInfos.get(0);
                            // url changed or head image not downloaded yet
                            if (!staffHeadUrl.equals(staffInfo.getStaffHeadUrl()) || TextUtils.isEmpty(staffInfo.getStaffHeadImg())) {
                                needDownload = true;
                            } else {
                                needDownload = false;
                            }

                            if (!needDownload) {
                                staffHeadPath = staffInfo.getStaffHeadImg();
                            }
                        }

                        if (needDownload) {
                            staffHeadPath = RequestUtils.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).
                                    with(ChatCore.getInstance().getApplication().getApplicationContext()).downloadImage(staffHeadUrl, "EChat", false);
                            LogUtils.iTag(TAG, " mt = 604 download head file: " + staffHeadPath);
                            StaffInfo staffInfo = new StaffInfo();
                            staffInfo.setStaffId(staffId);
                            staffInfo.setStaffHeadUrl(staffHeadUrl);
                            staffInfo.setStaffHeadImg(staffHeadPath);
                            staffInfo.setStaffNickName(staffNickName);
                            StaffUtils.getInstance().save(staffInfo);
                        }

                        // logo path
                        SDKGlobeData sdkGlobeData1 = ChatConfigStore.getSDKGlobeData();
                        sdkGlobeData1.staffHeadPath = staffHeadPath;
                        ChatConfigStore.saveSDKGlobeData(sdkGlobeData1);
                    }
                }
            });

            // talk id
            String talkId = null;
            // The talk id is optional. Status 2 is set, then the current group's record gets talk
            // type 1, with its talk id replaced only when one was sent.
            if (data.containsKey("talkId")) {
                talkId = String.valueOf(data.get("talkId"));
            }
            ChatCore.getInstance().setChatStatus(2);
            saveTalkId(talkId, 1);
            closeChatSuccessDialog();
            updateTitle();
        } else if (interactionType.equals("10001")) {
            LogUtils.iTag(TAG, " mt = 10001 chat transfer: " + msgJson);
            // Staff transfer. It mirrors the chat-start staff handling and also stores
            // toStaffNickName. It changes neither status nor talk id, and it falls through to the
            // generic forwarding.
            JSONObject jsonObject = msgJson != null ? JsonUtil.fromJson(msgJson).optJSONObject("data") : new JSONObject(data);
            final int toStaffId = jsonObject.optInt("toStaffId");
            final String nickName = jsonObject.optString("toStaffNickName");
            JSONObject staffDetailInfo = jsonObject.optJSONObject("toStaffDetailInfo");
            if (staffDetailInfo == null && msgJson == null) {
                staffDetailInfo = JsonUtil.fromJson(jsonObject.optString("toStaffDetailInfo"));
            }
            final String headUrl = staffDetailInfo.optString("staffHead");

            SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
            sdkGlobeData.staffId = toStaffId;
            sdkGlobeData.staffHeadUrl = headUrl;
            sdkGlobeData.staffNickName = nickName;
            sdkGlobeData.toStaffNickName = nickName;
            ChatConfigStore.saveSDKGlobeData(sdkGlobeData);

            ChatCore.getExecutors().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    // Same cache-or-download rule as the chat-start branch, keyed by the target
                    // staff id.
                    if (!TextUtils.isEmpty(headUrl) && RegexUtils.isURL(headUrl)) {
                        String staffHeadPath = null;
                        List<StaffInfo> staffInfos = StaffUtils.getInstance().get(toStaffId);
                        boolean needDownload = true;
                        if (staffInfos.size() > 0) {
                            StaffInfo staffInfo = staffInfos.get(0);
                            if (!headUrl.equals(staffInfo.getStaffHeadUrl()) || TextUtils.isEmpty(staffInfo.getStaffHeadImg())) {
                                needDownload = true;
                            } else {
                                needDownload = false;
                            }

                            if (!needDownload) {
                                staffHeadPath = staffInfo.getStaffHeadImg();
                            }
                        }

                        if (needDownload) {
                            staffHeadPath = RequestUtils.getInstance(ChatCore.getInstance().getApplication().getApplicationContext()).with(ChatCore.getInstance().getApplication().getApplicationContext()).downloadImage(headUrl, "EChat", false);
                            LogUtils.iTag(TAG, " mt = 10001 downloaded head: " + staffHeadPath);
                            StaffInfo staffInfo = new StaffInfo();
                            staffInfo.setStaffId(toStaffId);
                            staffInfo.setStaffHeadUrl(headUrl);
                            staffInfo.setStaffHeadImg(staffHeadPath);
                            staffInfo.setStaffNickName(nickName);
                            StaffUtils.getInstance().save(staffInfo);
                        }

                        // logo path
                        SDKGlobeData sdkGlobeData1 = ChatConfigStore.getSDKGlobeData();
                        sdkGlobeData1.staffHeadPath = staffHeadPath;
                        ChatConfigStore.saveSDKGlobeData(sdkGlobeData1);
                    }
                }
            });
        } else if ("642".equals(interactionType)) {
            // Incoming file from staff. fileType 0 is built as a file message, 2 as video and 1 as
            // voice, each forwarded as "file_local" in mode 5. Any other fileType forwards
            // nothing, and every case returns early.
            LogUtils.iTag(TAG, " mt = 642 chat msg file: " + msgJson);

            ReceiveFileMsg receiveFileMsg = JsonUtil.toBean(data, ReceiveFileMsg.class);

            if (receiveFileMsg.fileType == 0) { // other file
                FileLocalMsg localMsg = new FileLocalMsg();
                localMsg.mt = "642";
                localMsg.fileName = receiveFileMsg.fileName;
                localMsg.remoteFileUrl = receiveFileMsg.fileUrl;
                localMsg.identityKey = receiveFileMsg.fileIdentity;
                localMsg.fileIdentity = receiveFileMsg.fileIdentity;
                localMsg.msgType = 2;
                localMsg.fileSize = receiveFileMsg.fileSize;
                // Only the plain-file case sets a clientFileId, reusing the file identity.
                localMsg.setClientFileId(receiveFileMsg.fileIdentity);
                localMsg.tm = receiveFileMsg.getTm();
                localMsg.mid = receiveFileMsg.getMid();
                localMsg.staffId = receiveFileMsg.staffId;
                localMsg.staffNickName = receiveFileMsg.staffNickName;
                MessageUtils.handleMessage(JsonUtil.toJSON(localMsg), "file_local", ChatCore.getInstance().getMessageGroupId(), null, null, null, 5);
            } else if (receiveFileMsg.fileType == 2) {
                VideoLocalMsg videoLocalMsg = new VideoLocalMsg();
                videoLocalMsg.mt = "642";
                videoLocalMsg.fileName = receiveFileMsg.fileName;
                videoLocalMsg.remoteVideoPath = receiveFileMsg.fileUrl;
                videoLocalMsg.identityKey = receiveFileMsg.fileIdentity;
                videoLocalMsg.fileSize = receiveFileMsg.fileSize;

                videoLocalMsg.mid = receiveFileMsg.getMid();
                videoLocalMsg.tm = receiveFileMsg.getTm();
                videoLocalMsg.staffId = receiveFileMsg.staffId;
                videoLocalMsg.staffNickName = receiveFileMsg.staffNickName;
                videoLocalMsg.msgType = 2;
                MessageUtils.handleMessage(JsonUtil.toJSON(videoLocalMsg), "file_local", ChatCore.getInstance().getMessageGroupId(), null, null, null, 5);
            } else if (receiveFileMsg.fileType == 1) {
                VoiceLocalMsg voiceLocalMsg = new VoiceLocalMsg();
                voiceLocalMsg.mt = "642";
                voiceLocalMsg.fileName = receiveFileMsg.fileName;
                voiceLocalMsg.fileName = receiveFileMsg.fileName;
                voiceLocalMsg.fileSize = receiveFileMsg.fileSize;
                voiceLocalMsg.remoteFileUrl = receiveFileMsg.fileUrl;
                voiceLocalMsg.mid = receiveFileMsg.getMid();
                voiceLocalMsg.tm = receiveFileMsg.getTm();
                voiceLocalMsg.staffId = receiveFileMsg.staffId;
                voiceLocalMsg.staffNickName = receiveFileMsg.staffNickName;
                voiceLocalMsg.msgType = 2;
                MessageUtils.handleMessage(JsonUtil.toJSON(voiceLocalMsg), "file_local", ChatCore.getInstance().getMessageGroupId(), null, null, null, 5);
            }
            return;
        } else if ("678".equals(interactionType)) {
            LogUtils.iTag(TAG, " mt = 678 leave chat continue : " + msgJson);
            // 678 and 677 both map to chat status 8 with talk type 2, 687 and 691 to status 7 with
            // type 3, and 648 to status 4 with type 1, all through applyChatStatus.
            applyChatStatus(data, 8, 2);
        } else if (interactionType.equals("679")) {
            LogUtils.iTag(TAG, " mt = 679 continue chat: " + msgJson);

            // chatStatus 1 gives status 4 and 2 gives status 2. Each also stamps talk type 1 on
            // the current record without changing its talk id. Other values leave the status
            // alone.
            int state = Integer.parseInt(String.valueOf(data.get("chatStatus")));
            if (state == 1) {
                ChatCore.getInstance().setChatStatus(4);
                saveTalkId(null, 1);
            } else if (state == 2) {
                ChatCore.getInstance().setChatStatus(2);
                saveTalkId(null, 1);
            }

            closeChatSuccessDialog();
        } else if (interactionType.equals("647") || interactionType.equals("10010")) {
            LogUtils.iTag(TAG, "mt = 647 system chat msg" + msgJson);
            // The type field is read but changes nothing, so these messages are only logged before
            // the generic forwarding.
            TextUtils.isEmpty(String.valueOf(data.get("type")));
        } else if ("677".equals(interactionType)) {
            LogUtils.iTag(TAG, "mt = 677 leave chat start：" + msgJson);
            applyChatStatus(data, 8, 2);
        } else if ("687".equals(interactionType)) {
            LogUtils.iTag(TAG, "mt = 687 robot chat start：" + msgJson);
            applyChatStatus(data, 7, 3);
        } else if ("691".equals(interactionType)) {
            LogUtils.iTag(TAG, "mt = 691 robot chat continue：" + msgJson);
            applyChatStatus(data, 7, 3);
        } else if ("648".equals(interactionType)) {
            LogUtils.iTag(TAG, "mt = 648 visitor wait postion msg: " + msgJson);
            ChatConfigStore.getSDKGlobeData();
            // Example: position "3" sets the unread server count to 3 and broadcasts 3 to
            // subscribers. Without a position, only the status change follows.
            if (data.containsKey("position")) {
                ChatCore.getInstance().setUnreadServerCount(Integer.parseInt(String.valueOf(data.get("position"))));
                // The host's subscribers hear the place in the queue.
                EChatMessageSubscription.sendBroadcastSubscribeMsg(I18nUtils.getInstance(ChatCore.getInstance().getContext()).getString("waitingTitle"),
                        "", Integer.parseInt(String.valueOf(data.get("position"))), EChatMessageSubscription.WAIT_POSTION_MSG, System.currentTimeMillis());
            }
            applyChatStatus(data, 4, 1);
        } else if (interactionType.equals("651") || interactionType.equals("682")) {
            // Upload tokens. The stored local-type messages of the current visitor are scanned for
            // a pending upload.
            LogUtils.iTag(TAG, "mt = " + interactionType + "receive token: " + msgJson);

            EChatPrivacyUtils.getCurrentTalkGroupIds();
            WebSocketMessageRepository webSocketMessageRepository = ChatCore.getInstance().getWebSocketMessageRepository();
            final List<WebSocketMessage> wbMessages = webSocketMessageRepository.getWebSocketMessagesBySync(ChatCore.getInstance().getVisitorId(), null, null, null, Arrays.asList("local", "file_local", "video_local", "voice_local", "image_local"), null, null);
            if (interactionType.equals("651")) {
                MediaFileTokenMsg msg = JsonUtil.toBean(data, MediaFileTokenMsg.class);

                for (int i = 0; i < wbMessages.size(); i++) {
                    WebSocketMessage wbMessage = wbMessages.get(i);
                    LocalMsg localMsg = MessageUtils.handleWBMessageToLocalMsg(wbMessage);

                    // pending upload matched by clientFileId
                    if (localMsg.getClientFileId().equals(msg.clientFileId) && localMsg.sendStatus == 1 && !localMsg.isUploading) {
                        localMsg.originMediaTokenMsgJson = JsonUtil.toJSON(msg);
                        localMsg.identityKey = msg.fileIdentity;
                        localMsg.isUploading = true;
                        wbMessage.setData((JsonUtil.toJSON(localMsg)));
                        webSocketMessageRepository.save(wbMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
                            @Override
                            public void onLoaded(Long id) {
                                localMsg.originMediaTokenMsgJson = null;
                                MessageUtils.handleSDKMessage("uploadStart", JsonUtil.toJSON(localMsg));
                                UploadService.startUpload(ChatCore.getInstance().getApplication(), msg.clientFileId);
                            }
                        });

                    }
                }
            } else if (interactionType.equals("682")) {
                for (int i = 0; i < wbMessages.size(); i++) {
                    WebSocketMessage wbMessage = wbMessages.get(i);
                    LocalMsg localMsg = MessageUtils.handleWBMessageToLocalMsg(wbMessage);

                    // pending upload matched by clientFileId
                    if (localMsg.fileType == 4) {
                        if (localMsg.getClientFileId().equals(data.get("clientFileId")) && localMsg.sendStatus == 1 && !localMsg.isUploading) {
                            localMsg.originMediaTokenMsgJson = JsonUtil.toJSON(data);

                            // fileIdentity is optional; without it the existing identityKey stays.
                            if (data.containsKey("fileIdentity")) {
                                try {
                                    localMsg.identityKey = String.valueOf(data.get("fileIdentity"));
                                } catch (Exception e) {
                                }
                            }
                            localMsg.isUploading = true;

                            wbMessage.setData(JsonUtil.toJSON(localMsg));
                            webSocketMessageRepository.save(wbMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
                                @Override
                                public void onLoaded(Long id) {
                                    localMsg.originMediaTokenMsgJson = null;
                                    MessageUtils.handleSDKMessage("uploadStart", JsonUtil.toJSON(localMsg));
                                    UploadService.startUpload(ChatCore.getInstance().getApplication(), localMsg.getClientFileId());
                                }
                            });
                        }
                    }
                }
            }
            return;
        } else if (interactionType.equals("655")) {
            LogUtils.iTag(TAG, "mt = " + interactionType + " leave reply msg: " + msgJson);
            LogUtils.iTag(TAG, "mt = " + interactionType + " leave reply msg: current talkId: " + ChatCore.getInstance().getTalkId());
            // With no current talk id, the newest talk record's id and type are reused. Without
            // any record, the payload's talkId is used with type 2. Either way ChatCore's talk id
            // is set, and the message is then forwarded.
            if (TextUtils.isEmpty(ChatCore.getInstance().getTalkId())) {
                Object[] lastTalkIdAndType = getLastTalkIdAndType();
                if (lastTalkIdAndType != null) { // have the id
                    LogUtils.iTag(TAG, String.format("mt = 655 , set last talkid: %s and type: %d to this msgs", lastTalkIdAndType[0], lastTalkIdAndType[1]));
                    String talkId = null;
                    int talkType = 0;
                    try {
                        talkId = (String) lastTalkIdAndType[0];
                        talkType = (int) lastTalkIdAndType[1];
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e);
                    }
                    saveTalkId(talkId, talkType);
                    ChatCore.getInstance().setTalkId(talkId);
                } else { // no such id, reply data
                    JSONObject jsonObject = JsonUtil.fromJson(msgJson).optJSONObject("data");
                    String askTalkId = jsonObject.optString("talkId");
                    LogUtils.iTag(TAG, String.format("mt = 655 , no select result, set last talkid: %s and type: %d to this msgs", askTalkId, 2));
                    saveTalkId(askTalkId, 2);
                    ChatCore.getInstance().setTalkId(askTalkId);
                }
            }

        } else if (interactionType.equals("658")) {
            LogUtils.iTag(TAG, "mt = 658 current talkid: " + ChatCore.getInstance().getTalkId());

            // if the chat has closed without messages and get this msg, use it to init the chat list
            if (TextUtils.isEmpty(ChatCore.getInstance().getTalkId())) {
                Object[] lastTalkIdAndType = getLastTalkIdAndType();
                if (lastTalkIdAndType != null) { // have the id
                    LogUtils.iTag(TAG, String.format("mt = 658 , set last talkid: %s and type: %d to this msgs", lastTalkIdAndType[0], lastTalkIdAndType[1]));
                    String talkId = null;
                    int talkType = 0;
                    try {
                        talkId = (String) lastTalkIdAndType[0];
                        talkType = (int) lastTalkIdAndType[1];
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e);
                    }
                    saveTalkId(talkId, talkType);
                    ChatCore.getInstance().setTalkId(talkId);
                } else { // no such id, reply data
                    String talkIdByWorkOrder = data.get("talkId") != null ? data.get("talkId").toString() : null;
                    if (talkIdByWorkOrder != null) {
                        LogUtils.iTag(TAG, "mt = 658 talkidByWorkOrder: " + talkIdByWorkOrder + ", and save");
                        ChatCore.getInstance().setTalkId(talkIdByWorkOrder);
                        saveTalkId(talkIdByWorkOrder, 4);
                    }
                }
            }
        } else if ("865".equals(interactionType)) {
            LogUtils.iTag(TAG, "mt = " + interactionType + "  server confirm uploaded: " + msgJson);
            // Image upload confirmation. A missing clientFileId drops the message. Otherwise the
            // id leaves the memory cache, and the first stored local image with that id gets the
            // server's image fields, send status 4, mt 865, the forward flag and the current time.
            // It is dispatched before being updated in storage.
            ImageUploadSucceedMsg succeedMsg = JsonUtil.toBean(data, ImageUploadSucceedMsg.class);
            if (TextUtils.isEmpty(succeedMsg.clientFileId)) {
                LogUtils.wTag(TAG, " mt = 865 no clientFileId");
                return;
            }

            removeClientFileId(succeedMsg.clientFileId);
            final WebSocketMessageRepository webSocketMessageRepository = ChatCore.getInstance().getWebSocketMessageRepository();
            final List<WebSocketMessage> msgs = webSocketMessageRepository.getLocalMsgBySync(ChatCore.getInstance().getVisitorId(), null, Arrays.asList("local", "image_local"), Arrays.asList(succeedMsg.clientFileId), null, null);

            if (msgs.size() > 0) {
                for (WebSocketMessage wbMessage : msgs) {
                    if (succeedMsg.clientFileId.equals(wbMessage.getClientFileId())) {
                        ImageLocalMsg imageLocalMsg = JsonUtil.toBean(wbMessage.getData(), ImageLocalMsg.class);
                        imageLocalMsg.identityKey = succeedMsg.fileIdentity;
                        imageLocalMsg.bigImg = succeedMsg.bigImg;
                        imageLocalMsg.sourceImg = succeedMsg.sourceImg;
                        imageLocalMsg.bigLenth = succeedMsg.bigLenth;
                        imageLocalMsg.sourceLenth = succeedMsg.sourceLenth;
                        imageLocalMsg.fileName = succeedMsg.fileName;
                        imageLocalMsg.smallImg = succeedMsg.smallImg;
                        imageLocalMsg.smallLenth = succeedMsg.smallLenth;

                        imageLocalMsg.mid = succeedMsg.getMid();
                        imageLocalMsg.tm = succeedMsg.getTm();
                        imageLocalMsg.staffId = succeedMsg.staffId;
                        imageLocalMsg.staffNickName = succeedMsg.staffNickName;
                        imageLocalMsg.sendStatus = 4;
                        imageLocalMsg.mt = interactionType;
                        imageLocalMsg.originMediaTokenMsgJson = null;
                        wbMessage.setData(JsonUtil.toJSON(imageLocalMsg));
                        wbMessage.setMt(interactionType);
                        wbMessage.setIsForward(true);
                        wbMessage.setTime(TimeUtils.getNowMills());
                        ChatHandler.getInstance().dispatchMessage(JsonUtil.toJSON(imageLocalMsg), interactionType);
                        webSocketMessageRepository.updateBySync(wbMessage);
                        break;
                    }
                }

            } else {
                // No local record exists, so a new image message is built from the confirmation
                // and forwarded to MessageUtils.
                LogUtils.iTag(TAG, "mt = " + interactionType + ", new 865");

                ImageLocalMsg imageLocalMsg1 = new ImageLocalMsg();
                imageLocalMsg1.identityKey = succeedMsg.fileIdentity;

                imageLocalMsg1.bigImg = succeedMsg.bigImg;
                imageLocalMsg1.sourceImg = succeedMsg.sourceImg;
                imageLocalMsg1.bigLenth = succeedMsg.bigLenth;
                imageLocalMsg1.sourceLenth = succeedMsg.sourceLenth;
                imageLocalMsg1.fileName = succeedMsg.fileName;
                imageLocalMsg1.smallImg = succeedMsg.smallImg;
                imageLocalMsg1.smallLenth = succeedMsg.smallLenth;

                imageLocalMsg1.mid = succeedMsg.getMid();
                imageLocalMsg1.tm = succeedMsg.getTm();
                imageLocalMsg1.staffId = succeedMsg.staffId;
                imageLocalMsg1.staffNickName = succeedMsg.staffNickName;
                imageLocalMsg1.sendStatus = 4;
                imageLocalMsg1.mt = interactionType;
                MessageUtils.handleMessage(JsonUtil.toJSON(imageLocalMsg1), interactionType, ChatCore.getInstance().getMessageGroupId(), null, 0);
            }
            return;
        } else if ("866".equals(interactionType)) {
            // File upload confirmation, handled like 865. The stored record is converted and
            // updated as voice (fileType 1) or video (fileType 2). A stored record of any other
            // type returns without saving.
            FileUploadSucceedMsg fileUploadSucceedMsg = JsonUtil.toBean(data, FileUploadSucceedMsg.class);
            if (TextUtils.isEmpty(fileUploadSucceedMsg.clientFileId)) {
                return;
            }

            LogUtils.dTag(TAG, " mt = 866 clientFileId：" + fileUploadSucceedMsg.clientFileId);

            removeClientFileId(fileUploadSucceedMsg.clientFileId);
            final WebSocketMessageRepository webSocketMessageRepository = ChatCore.getInstance().getWebSocketMessageRepository();
            final List<WebSocketMessage> msgs = webSocketMessageRepository.getLocalMsgBySync(ChatCore.getInstance().getVisitorId(), null, Arrays.asList("local", "file_local", "video_local", "voice_local"), Arrays.asList(fileUploadSucceedMsg.clientFileId), null, null);
            if (msgs.size() > 0) {
                for (WebSocketMessage wbMessage : msgs) {
                    if (!TextUtils.isEmpty(fileUploadSucceedMsg.clientFileId) && fileUploadSucceedMsg.clientFileId.equals(wbMessage.getClientFileId())) {
                        LocalMsg localMsg = MessageUtils.handleWBMessageToLocalMsg(wbMessage);

                        if (fileUploadSucceedMsg.fileType == 1) {
                            // The cast relies on the stored record converting to the matching
                            // local type; a mismatch throws ClassCastException, which onMessage
                            // catches.
                            VoiceLocalMsg voiceLocalMsg = (VoiceLocalMsg) localMsg;
                            voiceLocalMsg.identityKey = fileUploadSucceedMsg.fileIdentity;
                            voiceLocalMsg.fileName = fileUploadSucceedMsg.fileName;
                            voiceLocalMsg.fileSize = fileUploadSucceedMsg.fileSize;
                            voiceLocalMsg.remoteFileUrl = fileUploadSucceedMsg.fileUrl;

                            voiceLocalMsg.sendStatus = 4;
                            voiceLocalMsg.mt = interactionType;
                            voiceLocalMsg.originMediaTokenMsgJson = null;
                            voiceLocalMsg.mid = fileUploadSucceedMsg.getMid();
                            voiceLocalMsg.tm = fileUploadSucceedMsg.getTm();
                            voiceLocalMsg.staffId = fileUploadSucceedMsg.staffId;
                            voiceLocalMsg.staffNickName = fileUploadSucceedMsg.staffNickName;

                            // save
                            wbMessage.setData(JsonUtil.toJSON(voiceLocalMsg));
                            wbMessage.setMt(interactionType);
                            wbMessage.setIsForward(true);
                        } else if (fileUploadSucceedMsg.fileType == 2) {
                            VideoLocalMsg videoLocalMsg = (VideoLocalMsg) localMsg;
                            videoLocalMsg.identityKey = fileUploadSucceedMsg.fileIdentity;
                            videoLocalMsg.fileName = fileUploadSucceedMsg.fileName;
                            videoLocalMsg.fileSize = fileUploadSucceedMsg.fileSize;
                            videoLocalMsg.remoteVideoPath = fileUploadSucceedMsg.fileUrl;
                            videoLocalMsg.remoteThumbnailPath = fileUploadSucceedMsg.videoThumbUrl;

                            videoLocalMsg.sendStatus = 4;
                            videoLocalMsg.mt = interactionType;
                            videoLocalMsg.originMediaTokenMsgJson = null;
                            videoLocalMsg.mid = fileUploadSucceedMsg.getMid();
                            videoLocalMsg.tm = fileUploadSucceedMsg.getTm();
                            videoLocalMsg.staffId = fileUploadSucceedMsg.staffId;
                            videoLocalMsg.staffNickName = fileUploadSucceedMsg.staffNickName;

                            // save
                            wbMessage.setData(JsonUtil.toJSON(videoLocalMsg));
                            wbMessage.setMt(interactionType);
                            wbMessage.setIsForward(true);
                        } else {
                            return;
                        }

                        // The time is refreshed and the message dispatched before the save starts;
                        // the save callback does nothing further.
                        wbMessage.setTime(TimeUtils.getNowMills());
                        ChatHandler.getInstance().dispatchMessage(wbMessage.getData(), interactionType);
                        webSocketMessageRepository.save(wbMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
                            @Override
                            public void onLoaded(Long id) {

                            }
                        });
                    }
                }
            } else {
                // not stored locally, build a new message
                LocalMsg localMsg = null;
                // A confirmation with no local record builds a new voice, video or plain file
                // message. Only new voice messages take a duration from the server.
                if (fileUploadSucceedMsg.fileType == 1) {
                    VoiceLocalMsg voiceLocalMsg = new VoiceLocalMsg();

                    voiceLocalMsg.identityKey = fileUploadSucceedMsg.fileIdentity;
                    voiceLocalMsg.fileName = fileUploadSucceedMsg.fileName;
                    voiceLocalMsg.fileSize = fileUploadSucceedMsg.fileSize;
                    voiceLocalMsg.remoteFileUrl = fileUploadSucceedMsg.fileUrl;

                    voiceLocalMsg.sendStatus = 4;
                    voiceLocalMsg.mt = interactionType;
                    voiceLocalMsg.originMediaTokenMsgJson = null;

                    voiceLocalMsg.mid = fileUploadSucceedMsg.getMid();
                    voiceLocalMsg.tm = fileUploadSucceedMsg.getTm();
                    voiceLocalMsg.staffId = fileUploadSucceedMsg.staffId;
                    voiceLocalMsg.staffNickName = fileUploadSucceedMsg.staffNickName;

                    voiceLocalMsg.duration = fileUploadSucceedMsg.voiceDuration;

                    localMsg = voiceLocalMsg;
                } else if (fileUploadSucceedMsg.fileType == 2) {
                    VideoLocalMsg videoLocalMsg = new VideoLocalMsg();

                    videoLocalMsg.identityKey = fileUploadSucceedMsg.fileIdentity;
                    videoLocalMsg.fileName = fileUploadSucceedMsg.fileName;
                    videoLocalMsg.fileSize = fileUploadSucceedMsg.fileSize;
                    videoLocalMsg.remoteVideoPath = fileUploadSucceedMsg.fileUrl;
                    videoLocalMsg.remoteThumbnailPath = fileUploadSucceedMsg.videoThumbUrl;

                    videoLocalMsg.sendStatus = 4;
                    videoLocalMsg.mt = interactionType;
                    videoLocalMsg.originMediaTokenMsgJson = null;

                    videoLocalMsg.mid = fileUploadSucceedMsg.getMid();
                    videoLocalMsg.tm = fileUploadSucceedMsg.getTm();
                    videoLocalMsg.staffId = fileUploadSucceedMsg.staffId;
                    videoLocalMsg.staffNickName = fileUploadSucceedMsg.staffNickName;

                    localMsg = videoLocalMsg;
                } else if (fileUploadSucceedMsg.fileType == 0) {
                    FileLocalMsg fileLocalMsg = new FileLocalMsg();
                    fileLocalMsg.identityKey = fileUploadSucceedMsg.fileIdentity;
                    fileLocalMsg.fileName = fileUploadSucceedMsg.fileName;
                    fileLocalMsg.fileSize = fileUploadSucceedMsg.fileSize;
                    fileLocalMsg.remoteFileUrl = fileUploadSucceedMsg.fileUrl;

                    fileLocalMsg.sendStatus = 4;
                    fileLocalMsg.mt = interactionType;
                    fileLocalMsg.mid = fileUploadSucceedMsg.getMid();
                    fileLocalMsg.tm = fileUploadSucceedMsg.getTm();
                    fileLocalMsg.staffId = fileUploadSucceedMsg.staffId;
                    fileLocalMsg.staffNickName = fileUploadSucceedMsg.staffNickName;

                    localMsg = fileLocalMsg;
                }
                MessageUtils.handleMessage(JsonUtil.toJSON(localMsg), interactionType, ChatCore.getInstance().getMessageGroupId(), null, 0);
            }
            return;

        } else if ("671".equals(interactionType)) {
            LogUtils.iTag(TAG, " mt = 671 init message : " + msgJson);
        } else if ("672".equals(interactionType)) {
            LogUtils.iTag(TAG, "mt = 672 restart params: " + msgJson);

            // Restart parameters. A non-empty talkId goes to SDKGlobeData, ChatCore and the
            // current talk record with type 0, which leaves the record's type unchanged.
            String talkId = data.containsKey("talkId") ? String.valueOf(data.get("talkId")) : null;
            String nonce = String.valueOf(data.get("nonce"));
            String reChatTag = String.valueOf(data.get("reChatTag"));

            if (!TextUtils.isEmpty(talkId)) {
                SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
                sdkGlobeData.talkId = talkId;
                ChatCore.getInstance().setTalkId(talkId);
                saveTalkId(talkId, 0);
                ChatConfigStore.saveSDKGlobeData(sdkGlobeData);
            }

            // nonce and reChatTag are saved only as a pair, when both are non-empty.
            if (!TextUtils.isEmpty(nonce) && !TextUtils.isEmpty(reChatTag)) {
                SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
                sdkGlobeData.nonce = nonce;
                sdkGlobeData.reChatTag = reChatTag;
                ChatConfigStore.saveSDKGlobeData(sdkGlobeData);
            }

        } else if ("649".equals(interactionType)) {
            // Status-center configuration. The payload is forwarded first, so it reaches
            // MessageUtils even if the parsing below throws.
            MessageUtils.handleMessage(JsonUtil.toJSON(data), interactionType, ChatCore.getInstance().getMessageGroupId(), mid, 0);
            LogUtils.iTag(TAG, "mt = 649 configuration status center: " + msgJson);
            statusCenterReceived = true;
            JSONObject jsonObject = JsonUtil.fromJson(msgJson).optJSONObject("data");
            // set departmentId
            String departmentId = String.valueOf(data.get("departmentId"));
            // String.valueOf turns a missing departmentId into "null", which is treated here as
            // absent.
            if ("null".equals(departmentId)) {
                departmentId = null;
            }
            if (!TextUtils.isEmpty(departmentId)) {
                SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
                sdkGlobeData.departmentId = departmentId;
                ChatConfigStore.saveSDKGlobeData(sdkGlobeData);
                // The department channel is subscribed only after its id is stored, because
                // handleSubscribeResult rebuilds the address from that stored id.
                chatSession.subscribeDepartmentChannel();
            }

            try {
                int status = jsonObject.optInt("status");
                // Status 4 reads the token and nonce from jobWindowInfo and sets status 15. A
                // missing jobWindowInfo throws JSONException, which skips every step below.
                boolean isWorkOrder = status == 4;
                if (isWorkOrder) {
                    LogUtils.iTag(TAG, "mt = 649 work order ");
                    JSONObject jobWindowInfo = jsonObject.getJSONObject("jobWindowInfo");
                    WorkOrderToken workOrderToken = new WorkOrderToken(jobWindowInfo.optString("token"), jobWindowInfo.optString("nonce"));
                    ChatCore.getInstance().setWorkOrderToken(workOrderToken);
                    LogUtils.iTag(TAG, "mt = 649 work order: " + ChatCore.getInstance().getWorkOrderToken().toString());
                    ChatCore.getInstance().setChatStatus(15);
                }

                int canChatNow = jsonObject.optInt("canChatNow");
                int systemFace = jsonObject.optInt("chatStatus");
                int unreadMsgNumber = jsonObject.optInt("unreadMsgNumber");
                // The chat waits for visitor action when canChatNow is 0, unless there are unread
                // messages while chatStatus is 0. Example: canChatNow 0, 2 unread, chatStatus 0
                // skips this; canChatNow 0 with 0 unread sets status 6.
                if (canChatNow == 0 && !(unreadMsgNumber > 0 && systemFace == 0)) {
                    LogUtils.iTag(TAG, "mt = 649 wait visitor operation ");
                    ChatCore.getInstance().setChatStatus(6);

                    if (ChatCore.getInstance().isLastHaveChatStatus()) {
                        LogUtils.iTag(TAG, "mt = 649 last chat have chat, remove this record");
                        ChatCore.getInstance().setLastHaveChatStatus(false);
                    }
                    closeVisitorOperationDialog();
                    updateTitle();
                }

                // bot nickname
                if (jsonObject.has("robotConfigInfo")) {
                    jsonObject.optJSONObject("robotConfigInfo");
                    JSONObject robotExtInfo = jsonObject.optJSONObject("robotExtInfo");
                    String nickName = robotExtInfo.optString("nickName");
                    getSharedPrefs().put("sp_robot_nickname", nickName, true);
                    updateTitle();
                }

                // leave msg box
                boolean workOrder = status == 1;
                if (!workOrder) {
                    if (jsonObject.has("sdkOfflineBoxInfo")) {
                        JSONObject sdkOfflineBoxInfo = jsonObject.optJSONObject("sdkOfflineBoxInfo");
                        int leaveBoxEnable = sdkOfflineBoxInfo.optInt("enable");
                        if (leaveBoxEnable == 0) {
                            ChatCore.getInstance().setChatStatus(11);
                            updateTitle();
                        } else if (leaveBoxEnable == 2) {
                            ChatCore.getInstance().setChatStatus(10);
                            updateTitle();
                        }
                    }
                }

                // last chat
                int currentChatStatus = ChatCore.getInstance().getChatStatus();
                LogUtils.iTag(TAG, String.format("mt = 649 current chat status：%d, last：%d", currentChatStatus, ChatCore.getInstance().getLoadState()));
                // A final correction: if the status is none of 8, 4, 10, 11 or 6 and the load
                // state is 4, the status becomes 4. Example: status 15 from a work order with load
                // state 4 ends as 4.
                if (currentChatStatus != 8 && currentChatStatus != 4 && currentChatStatus != 10 && currentChatStatus != 11 && currentChatStatus != 6) {
                    if (ChatCore.getInstance().getLoadState() == 4) {
                        ChatCore.getInstance().setChatStatus(4);
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
            }
            return;

        } else if ("874".equals(interactionType)) {
            LogUtils.iTag(TAG, "mt = 874 full chat list: " + msgJson);
            // Replays each entry of the full chat list through handleMessageByType.
            handleFullChatList(msgJson, interactionType);
            return;
        } else if ("923".equals(interactionType)) { // visitorid change
            // Visitor id change. It applies only when both ids are present and differ, and only
            // while a talk id is known. The talk records of that talk get the new visitor id.
            // Every message in their groups, plus the current group, is rewritten and saved in one
            // batch.
            if (data.containsKey("newVisitorId") && data.containsKey("oldVisitorId")) {
                String newVisitorId = String.valueOf(data.get("newVisitorId"));
                String oldVisitorId = String.valueOf(data.get("oldVisitorId"));
                if (!TextUtils.isEmpty(newVisitorId) && !newVisitorId.equals(oldVisitorId)) {

                    if (!TextUtils.isEmpty(ChatCore.getInstance().getTalkId())) {
                        List<TalkIDJionMsgGroupID> idJionMsgGroupIDS =
                                ChatCore.getInstance().getTalkIdMsgGroupIdRepository().
                                        getTalkIDJionMsgGroupIDsBySync(null, ChatCore.getInstance().getTalkId(), null,
                                                null, null, null, null, null);

                        List<String> msgGroups = new ArrayList<>();
                        if (!idJionMsgGroupIDS.isEmpty()) {
                            for (TalkIDJionMsgGroupID idJionMsgGroupID : idJionMsgGroupIDS) {
                                msgGroups.add(idJionMsgGroupID.getMessageGroupId());
                            }
                        }
                        if (!msgGroups.contains(ChatCore.getInstance().getMessageGroupId())) {
                            msgGroups.add(ChatCore.getInstance().getMessageGroupId());
                        }

                        for (int i = 0; i < idJionMsgGroupIDS.size(); i++) {
                            TalkIDJionMsgGroupID idJionMsgGroupID = idJionMsgGroupIDS.get(i);
                            idJionMsgGroupID.setVisitorId(newVisitorId);
                            ChatCore.getInstance().getTalkIdMsgGroupIdRepository().saveBySync(idJionMsgGroupID);
                        }

                        List<WebSocketMessage> webSocketMessages = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySync(msgGroups);
                        LogUtils.iTag(TAG, "mt = 923: use new visitorid");
                        for (int i = 0; i < webSocketMessages.size(); i++) {
                            WebSocketMessage webSocketMessage = webSocketMessages.get(i);
                            webSocketMessage.setVisitorId(newVisitorId);
                        }
                        ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(webSocketMessages.toArray(new WebSocketMessage[0]));

                        // The new visitor id must be set before unsubscribing, because the
                        // unsubscribe replies resubscribe using ChatCore's visitor id, and
                        // resubscribing must be true before those replies arrive.
                        ChatCore.getInstance().setVisitorId(newVisitorId);
                        LogUtils.iTag(TAG, "mt = 923: resubscribe");
                        resubscribing = true;
                        chatSession.unsubscribeChatAndSession();
                    } else {
                        LogUtils.iTag(TAG, "mt = 923: error, no talkId");
                    }
                }
            } else {
                LogUtils.iTag(TAG, "mt = 923: data error" + JsonUtil.toJSON(data));
            }
        } else if ("928".equals(interactionType)) {
            LogUtils.iTag(TAG, "mt = 928 visitor unread list: " + msgJson);
            // Replays the unread list and returns without generic forwarding.
            handleUnreadList(msgJson, interactionType);
            return;
        }

        // Generic forwarding for branches that did not return, with the parsed mid.
        MessageUtils.handleMessage(JsonUtil.toJSON(data), interactionType, ChatCore.getInstance().getMessageGroupId(), mid, 0);
    }

    /**
     * Sets the status and refreshes the title first. A talkId in the data is stored in
     * SDKGlobeData and ChatCore and closes the chat-success dialog. saveTalkId always runs, so a
     * missing talk id still updates the record's type and time.
     */
    private void applyChatStatus(Map<String, Object> data, int chatStatus, int talkStatus) {
        ChatCore.getInstance().setChatStatus(chatStatus);
        updateTitle();

        String talkId = null;
        if (data.containsKey("talkId")) {
            talkId = String.valueOf(data.get("talkId"));
            SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
            sdkGlobeData.talkId = talkId;
            ChatConfigStore.saveSDKGlobeData(sdkGlobeData);
        }

        if (!TextUtils.isEmpty(talkId)) {
            ChatCore.getInstance().setTalkId(talkId);
            closeChatSuccessDialog();
        }

        saveTalkId(talkId, talkStatus);
    }

    /**
     * Runs only if the id is cached. It removes the id's entry and its element in the
     * "clientFileIds" list, then stores the list again.
     */
    private void removeClientFileId(String clientFileId) {
        if (ChatCore.getInstance().getMemoryCache().get(clientFileId) != null) {
            ChatCore.getInstance().getMemoryCache().remove(clientFileId);
            ArrayList<String> list = (ArrayList<String>) ChatCore.getInstance().getMemoryCache().get("clientFileIds");
            if (list != null) {
                list.remove(clientFileId);
                ChatCore.getInstance().getMemoryCache().put("clientFileIds", list);
            }
        }
    }

    /**
     * Each list item becomes a map of string values and is handled with a null msgJson, and its
     * mid is saved. Items without mt are skipped. A JSONException stops the remaining items.
     */
    private void handleFullChatList(String msgJson, String interactionType) {
        try {
            JSONObject jsonObject = JsonUtil.fromJson(msgJson).getJSONObject("data");
            JSONArray chatDetailList = jsonObject.getJSONArray("chatDetailList");
            if (chatDetailList.length() > 0) {
                for (int i = 0; i < chatDetailList.length(); i++) {
                    Map<String, String> jsonMap = JsonUtil.toMap(chatDetailList.getJSONObject(i));
                    Map<String, Object> map = new HashMap<>();
                    for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                    String mt = null;
                    if (jsonMap.containsKey("mt")) {
                        mt = jsonMap.get("mt");
                    }

                    if (!TextUtils.isEmpty(mt)) {
                        handleMessageByType(map, mt, null);
                        saveMidIfNeeded(String.valueOf(jsonMap.get("mid")), String.valueOf(jsonMap.get("mt")));
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.eTag(TAG, e);
        }
    }

    /**
     * The list's talkId is applied first with type 1 (optString gives an empty string when it is
     * missing). Each item then runs with its own mt or the previous one. Example: items with mt
     * 640 and then no mt are both handled as 640.
     */
    private void handleUnreadList(String msgJson, String interactionType) {
        try {
            JSONObject jsonObject = JsonUtil.fromJson(msgJson).getJSONObject("data");
            JSONArray chatDetailList = jsonObject.getJSONArray("chatDetailList");
            lastTalkId = jsonObject.optString("talkId");
            saveTalkId(lastTalkId, 1);
            ChatCore.getInstance().setTalkId(lastTalkId);
            if (chatDetailList.length() > 0) {
                for (int i = 0; i < chatDetailList.length(); i++) {

                    Map<String, String> jsonMap = JsonUtil.toMap(chatDetailList.getJSONObject(i));
                    Map<String, Object> map = new HashMap<>();
                    for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                    // an item without mt reuses the previous item's mt
                    if (jsonMap.containsKey("mt")) {
                        interactionType = jsonMap.get("mt");
                    }

                    handleMessageByType(map, interactionType, null);
                    String itemMt = String.valueOf(jsonMap.get("mt"));
                    saveMidIfNeeded(String.valueOf(jsonMap.get("mid")), itemMt);
                    interactionType = itemMt;
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Updates the earliest record of the current message group; with no record, nothing happens.
     * An empty talkId keeps the stored one, and type 0 keeps both the record's type and the
     * talkType in SDKGlobeData. The time is always refreshed using a unit of 1000.
     */
    private void saveTalkId(String talkId, int talkType) {
        List<TalkIDJionMsgGroupID> talkIDJionMsgGroupIDS = ChatCore.getInstance().getTalkIdMsgGroupIdRepository().getTalkIDJionMsgGroupIDsBySync(null, null, null, Arrays.asList(ChatCore.getInstance().getMessageGroupId()), TalkIDJionMsgGroupIDDao.Properties.Time, "ASC", 1, null);
        if (talkIDJionMsgGroupIDS.size() > 0) {
            TalkIDJionMsgGroupID idJionMsgGroupID = talkIDJionMsgGroupIDS.get(0);
            if (!TextUtils.isEmpty(talkId)) {
                idJionMsgGroupID.setTalkId(talkId);
            }
            if (talkType != 0) {
                idJionMsgGroupID.setTalkIdType(talkType);
                SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
                sdkGlobeData.talkType = String.valueOf(talkType);
                ChatConfigStore.saveSDKGlobeData(sdkGlobeData);
            }
            idJionMsgGroupID.setTime(ConvertUtils.millis2TimeSpan(TimeUtils.getNowMills(), 1000));
            ChatCore.getInstance().getTalkIdMsgGroupIdRepository().saveBySync(idJionMsgGroupID);
        }
    }

    /**
     * Clears the talk, mid, metadata and routing fields, the talk id and lastTalkId, and cancels
     * uploads when permission is granted. If the status is still 2 and the chat is not waiting, it
     * updates the unread state and marks the last ended chat as unviewed, which is why callers run
     * it before changing the status.
     */
    private void resetChatState() {
        ChatCore.getInstance().setChatPaused(false);
        ChatCore.getInstance().setAutoReconnect(false);

        SDKGlobeData sdkGlobeData = ChatConfigStore.getSDKGlobeData();
        sdkGlobeData.mid = null;
        sdkGlobeData.talkId = null;
        sdkGlobeData.talkType = null;
        sdkGlobeData.metaData = null;

        sdkGlobeData.lastHaveChatStatus = null;

        sdkGlobeData.routeEntranceTheme = null;
        sdkGlobeData.routeId = null;
        sdkGlobeData.nativeStatus = null;
        ChatConfigStore.saveSDKGlobeData(sdkGlobeData);

        ChatCore.getInstance().setTalkId(null);

        if (ChatCore.getInstance().isPermissionGranted()) {
            RequestUtils.getInstance(ChatCore.getInstance().getApplication()).cancelAllUploudRequestSync();
        }

        if (!ChatCore.getInstance().isWaiting() && ChatCore.getInstance().getChatStatus() == 2) {
            ChatCore.getInstance().updateUnreadStatus();
            ChatCore.setLastEndChatNoView(true);
        }

        lastTalkId = "";
    }

    /**
     * Each of these three helpers broadcasts one native event key with no payload for the UI layer
     * to act on.
     */
    private void closeChatSuccessDialog() {
        ChatHandler.getInstance().broadcastNativeMessage("close_dialog_handle_chat_success", null);
    }

    private void closeVisitorOperationDialog() {
        ChatHandler.getInstance().broadcastNativeMessage("close_dialog_handle_chat_visitor_operation", null);
    }

    private void updateTitle() {
        ChatHandler.getInstance().broadcastNativeMessage("update_title", null);
    }

    /**
     * Returns the newest talk record as {talkId, talkIdType}, or null when there is none. Callers
     * cast the two elements back and guard the casts.
     */
    private Object[] getLastTalkIdAndType() {
        TalkIdMsgGroupIdRepository talkIdMsgGroupIdRepository = ChatCore.getInstance().getTalkIdMsgGroupIdRepository();
        List<TalkIDJionMsgGroupID> TalkIdMsgGroupIds = talkIdMsgGroupIdRepository.getHasTalkIdORHasMsgGroupIdBySync(false, false, TalkIDJionMsgGroupIDDao.Properties.Time, "DESC", 1, null);
        if (TalkIdMsgGroupIds.size() > 0) {
            TalkIDJionMsgGroupID TalkIdMsgGroupId = TalkIdMsgGroupIds.get(0);
            return new Object[]{TalkIdMsgGroupId.getTalkId(), TalkIdMsgGroupId.getTalkIdType()};
        } else {
            return null;
        }
    }

    /**
     * Named shared preferences store where the robot nickname is kept.
     */
    private static SPUtils getSharedPrefs() {
        return SPUtils.getInstance("EChatSP");
    }
}
