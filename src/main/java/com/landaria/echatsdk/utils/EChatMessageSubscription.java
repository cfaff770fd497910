/*
 * Delivers SDK events to app callbacks through a broadcast kept inside the app's own package. A
 * single lazily created instance keeps a list that pairs each registered callback with its own
 * BroadcastReceiver. sendBroadcastSubscribeMsg packs an SDKMessage into a SUBSCRIPTION_MESSAGE
 * broadcast; each registered receiver gets it, rebuilds a Message and passes it to handleCallback,
 * which calls only the callback paired with that receiver. Delivery also depends on one type mask,
 * shared by all listeners and starting at 0, so subscribe must be called with the wanted types
 * before anything reaches a callback.
 */
package com.landaria.echatsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.model.SDKMessage;

import java.util.LinkedList;

/**
 * 消息订阅者管理类
 * 注意：监听消息后不要放入耗时很长的操作，此回调在<b>主线程</b>中执行。
 */
public class EChatMessageSubscription {
    private final static String TAG = "EChatMessageSubscription";
    /**
     * Each entry pairs one callback with the receiver created for it. Changes and the copy in
     * handleCallback all happen under the EChatMessageSubscription.class lock.
     */
    private LinkedList<ListenerEntry> managerList = new LinkedList<ListenerEntry>();
    private OnChatUICallback onChatUICallback;
    /**
     * This is a bit mask of the subscribed types. Because it starts at 0, no callback fires until
     * subscribe sets a non-zero mask.
     */
    private int msgTypes = 0;

    /**
     * volatile makes a fully built instance visible to other threads as soon as the reference is
     * set.
     */
    private static volatile EChatMessageSubscription instance;

    private EChatMessageSubscription() {
    }

    /**
     * 获取单一实例
     *
     * @return
     */
    public static EChatMessageSubscription getInstance() {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (EChatPushManager.class) {
                if (instance == null) {
                    instance = new EChatMessageSubscription();
                }
            }
        }
        return instance;
    }

    /**
     * 注册监听器
     *
     * @param context          上下文
     * @param onSubscribeCallback 用户回调
     * @return
     */
    public EChatMessageSubscription registerListener(Context context, OnSubscribeCallback onSubscribeCallback) {
        synchronized (EChatMessageSubscription.class) {//同步锁
            LogUtils.iTag(TAG, "registerListener content hashCode: " + context.hashCode());
            // A null callback is ignored, and the method still returns this so calls can be
            // chained.
            if (onSubscribeCallback != null) {
                ListenerEntry entry = new ListenerEntry();
                entry.setCallback(onSubscribeCallback);
                entry.setReceiver(new MessageReceiver2());
                try {
                    IntentFilter filter = new IntentFilter(EChatConstants.SDKLocalMessageAction.SUBSCRIPTION_MESSAGE);
                    // From API 33 the three-argument form is used and marks the receiver as not
                    // exported, so it receives only broadcasts from this app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(entry.getReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(entry.getReceiver(), filter);
                    }
                    // An entry is added only if registration did not throw. Registering the same
                    // callback twice creates two entries and two receivers, so that callback is
                    // then called twice for each message.
                    managerList.add(entry);
                } catch (Exception e) {
                    LogUtils.eTag(TAG, e);
                }
            }
        }

        return this;
    }

    /**
     * 取消监听器
     *
     * @param context          上下文
     * @param onSubscribeCallback 用户回调
     * @return
     */
    public EChatMessageSubscription unregisterListener(Context context, OnSubscribeCallback onSubscribeCallback) {
        synchronized (EChatMessageSubscription.class) {//同步锁
            LogUtils.iTag(TAG, "unregisterListener content hashCode: " + context.hashCode());
            if (onSubscribeCallback != null) {
                for (int i = 0; i < managerList.size(); i++) {
                    ListenerEntry entry = managerList.get(i);
                    if (entry.getCallback() == onSubscribeCallback) {//判断是否为相同回调
                        try {
                            // This must be the same Context used to register. A failure here is
                            // swallowed, and the entry is removed anyway.
                            context.unregisterReceiver(entry.getReceiver());
                        } catch (Exception e) {
                        }
                        // A receiver set to null never equals a live receiver, so this entry can
                        // no longer match in handleCallback even if an older copy of the list
                        // still holds it.
                        entry.setReceiver(null);
                        managerList.remove(i);
                        // Removing at i shifts the next entry into slot i, so stepping back makes
                        // the loop examine it; this removes every entry that holds the same
                        // callback.
                        i--;
                    }
                }
            }
        }
        return this;
    }

    /**
     * 设置客服的UI回调
     *
     * @param onChatUICallback 客服回调
     * @return
     */
    public EChatMessageSubscription setChatUICallback(OnChatUICallback onChatUICallback) {
        this.onChatUICallback = onChatUICallback;
        return this;
    }

    public OnChatUICallback getChatUICallback() {
        return onChatUICallback;
    }

    /**
     * 设置订阅消息属性，不设置则默认不订阅
     * @param msgTypes 组合值： {@link #WAIT_POSTION_MSG | #TEXT_MSG}
     */
    public void subscribe(int msgTypes) {
        // The mask is replaced, not added to: calling subscribe(TEXT_MSG) after
        // subscribe(WAIT_POSTION_MSG) leaves only TEXT_MSG active. To keep both, pass
        // WAIT_POSTION_MSG | TEXT_MSG, which is 3.
        this.msgTypes = msgTypes;
    }

    private boolean isSubscribe(int msgTypes) {
        // With a mask of 3, TEXT_MSG gives 2 & 3 = 2, so it passes. With a mask of 0, every type
        // gives 0 and is dropped.
        return (msgTypes & this.msgTypes) > 0;
    }

    private void handleCallback(Message message, MessageReceiver2 receiver) {
        try {
            if (managerList != null) {
                LinkedList<ListenerEntry> entries;
                synchronized (EChatMessageSubscription.class) {
                    // The list is copied under the lock and then walked without it, so a callback
                    // may register or unregister without disturbing this loop.
                    entries = new LinkedList<ListenerEntry>(managerList);
                }
                for (ListenerEntry listenerEntry : entries) {
                    // Every registered receiver gets each broadcast, so this check limits delivery
                    // to the one callback paired with the receiver that got it.
                    if (listenerEntry.getReceiver() == receiver) {
                        if (isSubscribe(message.msgType)) {
                            listenerEntry.getCallback().onMessage(message);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.eTag("PUSH", e);
        }
    }

    // 文本消息
    public static final int TEXT_MSG = 2;
    // 排队位置消息
    public static final int WAIT_POSTION_MSG = 1;

    // echatSDK内部发送事件
    public static void sendBroadcastSubscribeMsg(String title, String message, int msgType, long tm) {
        LogUtils.iTag(TAG, String.format("sub :%s, msgType:%d, tm:%d", message, msgType, tm));
        SDKMessage msg = new SDKMessage();
        msg.setTitle(title);
        msg.setContent(message);
        msg.setMsgType(msgType);
        msg.setTimestamp(tm);
        // This overload sets no position; the other overload is the one that carries a queue
        // position.
        sendBroadcastSubscribeMsg(msg);
    }

    /**
     * SDK 内部发送订阅消息
     */
    public static void sendBroadcastSubscribeMsg(String title, String msg, int postion, int msgType, long tm) {
        LogUtils.iTag(TAG, String.format("sub :%s, postion: %d, msgType:%d, tm:%d", msg, postion, msgType, tm));
        SDKMessage msgObj = new SDKMessage();
        msgObj.setTitle(title);
        msgObj.setContent(msg);
        msgObj.setPostion(postion);
        msgObj.setMsgType(msgType);
        msgObj.setTimestamp(tm);
        sendBroadcastSubscribeMsg(msgObj);
    }

    public static void sendBroadcastSubscribeMsg(SDKMessage message) {
        Intent intent = new Intent(EChatConstants.SDKLocalMessageAction.SUBSCRIPTION_MESSAGE);
        intent.putExtra(EChatConstants.SDKLocalMessageExtra.EXTRA_SUBSCRIPTION_MESSAGE, message);
        intent.putExtra(EChatConstants.EXTRA_SDK_PACKAGE_NAME, ChatCore.getInstance().getApplication().getPackageName());
        // setPackage limits delivery to this app. The same package name is also put in an extra,
        // which each receiver checks before doing anything.
        intent.setPackage(ChatCore.getInstance().getApplication().getPackageName());
        // This requires ChatCore to already hold an Application; each of the three calls above
        // reads it.
        ChatCore.getInstance().getApplication().sendBroadcast(intent);
    }

    public interface OnSubscribeCallback {
        void onMessage(Message message);
    }

    public interface OnChatUICallback {
        void onMessage(Context context, Message message);
    }

    class ListenerEntry {
        private OnSubscribeCallback callback;
        private MessageReceiver2 receiver;

        public OnSubscribeCallback getCallback() {
            return callback;
        }

        public void setCallback(OnSubscribeCallback onIMMessageCallback) {
            this.callback = onIMMessageCallback;
        }

        public MessageReceiver2 getReceiver() {
            return receiver;
        }

        public void setReceiver(MessageReceiver2 receiver) {
            this.receiver = receiver;
        }

    }

    /**
     * Message is an inner, non-static class, so each one is created from an instance of the outer
     * class, as the receiver does.
     */
    public class Message {
        // 消息类型，参考 WAIT_POSTION_MSG，TEXT_MSG
        private int msgType;
        private int postion;
        private String title;
        private long timestamp;
        private String content;

        public int getPostion() {
            return postion;
        }

        public void setPostion(int postion) {
            this.postion = postion;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }
    }

    class MessageReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra(EChatConstants.EXTRA_SDK_PACKAGE_NAME);
            // A missing package extra yields null, which does not equal the context's package
            // name, so such a broadcast is dropped.
            if (!context.getPackageName().equals(packageName)) {
                LogUtils.iTag(TAG, "PackageName different, not work");
                return;
            }
            if (EChatConstants.SDKLocalMessageAction.SUBSCRIPTION_MESSAGE.equals(intent.getAction())) {
                // The fields are copied one by one from the parcelled SDKMessage into the Message
                // type that callbacks receive.
                SDKMessage sdkMessage = intent.getParcelableExtra(EChatConstants.SDKLocalMessageExtra.EXTRA_SUBSCRIPTION_MESSAGE);

                Message m = new Message();
                m.setTitle(sdkMessage.getTitle());
                m.setContent(sdkMessage.getContent());
                m.setMsgType(sdkMessage.getMsgType());
                m.setPostion(sdkMessage.getPostion());
                m.setTimestamp(sdkMessage.getTimestamp());
                // Passing this lets handleCallback find the single entry that owns this receiver.
                handleCallback(m, this);
            }
        }
    }
}
