package com.landaria.echatsdk.utils.privacy;

import android.text.TextUtils;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatHandler;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.model.MessageRules;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.FileLocalMsg;
import com.landaria.echatsdk.model.msg.local.ImageLocalMsg;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.model.msg.local.VideoLocalMsg;
import com.landaria.echatsdk.model.msg.local.VoiceLocalMsg;
import com.landaria.echatsdk.utils.EChatMessageSubscription;
import com.landaria.echatsdk.utils.EChatNotification2Utils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.SPUtils;
import com.landaria.echatsdk.utils.TimeUtils;
import com.landaria.echatsdk.utils.provider.datashare.EChatDataSharedHelper;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Stores the chat's messages and hands them on. type: 0 a server message (stored by its mt and
 * mid, sent to the page, counted as unread and notified while the chat screen is not shown), 2 a message the
 * visitor sends (stored with its bridgeMsgId and sendstatus), 3 the handshake sent, 4 a server
 * reply without data (sent to the page), 5 a file the staff sent (stored as local, sent to the
 * page, counted like type 0).
 */
public class MessageUtils {
    private static final String TAG = "EChat_MessageUtils";

    public static void handleMessage(String json, String mt, String messageGroupId, Integer mid, int type) {
        handleMessage(json, mt, messageGroupId, null, null, mid, type);
    }

    public static void handleMessage(String json, String mt, String messageGroupId, String bridgeMsgId,
                                     Integer sendstatus, Integer mid, int type) {
        if (type == 3) {
            LogUtils.iTag(TAG, "handshake sent: " + json);
            return;
        }
        if (type == 4) {
            ChatHandler.getInstance().dispatchMessage(json, messageGroupId);
            return;
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        WebSocketMessage message = new WebSocketMessage();
        message.setVisitorId(ChatCore.getInstance().getVisitorId());
        message.setMessageGroupId(messageGroupId);
        message.setMt(mt);
        message.setMid(mid);
        message.setData(json);
        message.setTime(TimeUtils.getNowMills());
        if (type == 2) {
            message.setIsForward(false);
            message.setBridgeMsgId(bridgeMsgId);
            message.setSendstatus(sendstatus == null ? 0 : sendstatus);
            ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(message);
            return;
        }
        message.setIsForward(true);
        if (type == 5) {
            LocalMsg localMsg = JsonUtil.toBean(json, LocalMsg.class);
            message.setClientFileId(localMsg != null ? localMsg.getClientFileId() : null);
        }
        if (mt != null) {
            ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(message);
        }
        if (isUnread(mt, json)) {
            // The host's subscribers hear each message of the staff: its sender and text, which
            // the notification shows too.
            JSONObject object = JsonUtil.fromJson(json);
            String sender = object.optString("staffNickName");
            String text = object.optString("msg", object.optString("fileName"));
            EChatMessageSubscription.sendBroadcastSubscribeMsg(sender, text, EChatMessageSubscription.TEXT_MSG, object.optLong("tm", TimeUtils.getNowMills()));
            if (!ChatCore.getInstance().isWaiting()) {
                int count = (int) getNotificationCount() + 1;
                saveNotificationCount(count);
                ChatCore.getInstance().updateUnreadStatus();
                if (!EChatSDK.getInstance().isDisableDefaultNotification()) {
                    EChatNotification2Utils.getInstance(ChatCore.getInstance().getContext()).notify(sender, text, count);
                }
            }
        }
        ChatHandler.getInstance().dispatchMessage(json, messageGroupId);
    }

    /** Whether the message matches one of the unread rules (mt, and its type where the rule names types). */
    private static boolean isUnread(String mt, String json) {
        if (mt == null) {
            return false;
        }
        String msgType = null;
        JSONObject object = JsonUtil.fromJson(json);
        if (object != null) {
            msgType = object.optString("type", null);
        }
        for (MessageRules.DataRule rule : ChatConfigStore.getMessageRules().unRead) {
            boolean fileRule = "642".equals(rule.mt) && "file_local".equals(mt);
            if (!fileRule && !mt.equals(rule.mt)) {
                continue;
            }
            if (TextUtils.isEmpty(rule.type) || msgType != null && Arrays.asList(rule.type.split(",")).contains(msgType)) {
                return true;
            }
        }
        return false;
    }

    private static String unreadKey() {
        String uid = ChatCore.getInstance().getChatParamConfig().getUid();
        return TextUtils.isEmpty(uid) ? null : "vip" + uid;
    }

    private static long getNotificationCount() {
        return EChatDataSharedHelper.getUnReadCount(unreadKey());
    }

    /** The count of messages the visitor has not seen. */
    public static void saveNotificationCount(int count) {
        EChatDataSharedHelper.saveUnReadCount(unreadKey(), count);
    }

    /** Hands a native event (upload, download progress...) to the page. */
    public static void handleSDKMessage(String name, String json) {
        ChatHandler.getInstance().broadcastNewMessage(name, json);
    }

    /** A local message to store: its JSON under mt, in the group, for the file clientFileId. */
    public static WebSocketMessage Model2WebSocketMessage(String json, String mt, String messageGroupId, String clientFileId) {
        WebSocketMessage message = new WebSocketMessage();
        message.setVisitorId(ChatCore.getInstance().getVisitorId());
        message.setMessageGroupId(messageGroupId);
        message.setMt(mt);
        message.setClientFileId(clientFileId);
        message.setData(json);
        message.setIsForward(false);
        message.setTime(TimeUtils.getNowMills());
        return message;
    }

    /** The stored local message as the class its mt and fields name. */
    public static LocalMsg handleWBMessageToLocalMsg(WebSocketMessage message) {
        String json = message.getData();
        String mt = message.getMt();
        JSONObject object = JsonUtil.fromJson(json);
        Class<? extends LocalMsg> type = LocalMsg.class;
        if ("image_local".equals(mt)) {
            type = ImageLocalMsg.class;
        } else if ("video_local".equals(mt) || object != null && (object.has("remoteVideoPath") || object.has("localVideoPath"))) {
            type = VideoLocalMsg.class;
        } else if ("voice_local".equals(mt) || object != null && object.has("duration")) {
            type = VoiceLocalMsg.class;
        } else if ("file_local".equals(mt)) {
            type = FileLocalMsg.class;
        }
        LocalMsg localMsg = JsonUtil.toBean(json, type);
        if (localMsg != null && message.getClientFileId() != null) {
            localMsg.setClientFileId(message.getClientFileId());
        }
        return localMsg;
    }

    /** Keeps the last message the visitor started to send (type 1) for the page's next load. */
    public static void handleUpdateLastMsg(String json, int type) {
        SPUtils.getInstance("EChatSP").put("sp_last_msg_" + type, json, false);
    }
}
