package com.landaria.echatsdk.ui.activity;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import com.landaria.echatsdk.IEChatConnectService;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.core.MessageReceiver;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.UploadMediaObject;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.base.WebViewActivity;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen that hosts the chat web page. Page readiness, connection state and chat parameters
 * are tracked by polling through ChatHandler messages, each of which reschedules itself until a
 * state is reached or a retry budget runs out.
 */
public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {

    public static final int MODE_1 = 1;

    public static final String EXTRA_TEMP_LOW_ANDROID = "TEMP_LOW_ANDROID";


    /**
     * ChatHandler message codes. They share one queue with the literal codes 100, 101 and 113 to
     * 115 handled there, so every code must stay distinct.
     */
    private static final int MSG_RETRY_CONNECT = 102;
    private static final int MSG_CHATPARAM = 103;
    private static final int MSG_CONNECT_FAIL = 112;

    private IEChatConnectService connectService;
    protected Toolbar toolbar;
    boolean isMapAvailable;
    boolean featureEnabled;
    protected LinearLayout linearLayout;
    private int cacheMode;

    private ChatParamConfig chatParamConfig;
    private boolean isLegacyAndroid;
    private boolean hasChatParam;
    private boolean hasActiveSession;


    private ChatHandler handler;

    private boolean isPageReady;
    private ObjectAnimator animator;

    private boolean chatFailed;
    private boolean choosingFile;
    private boolean h5UpdateFinished;
    private boolean h5UpdateSucceeded;

    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final int MEDIA_TYPE_VOICE = 4;
    public static final int MEDIA_TYPE_FILE = 5;

    private static final int WEBVIEW_CHECK_PAGE_READY = 100;

    /**
     * Each polling branch removes its own pending message before doing any work, so at most one
     * copy of each check is queued at a time.
     */
    private class ChatHandler extends Handler {

        /**
         * Budget for the 101 and connect checks: 25 tries at 200 ms, about 5 s. The field is
         * shared by the available and unavailable branches, so tries in either branch count toward
         * the same 25.
         */
        private int connectRetryCount = 0;
        private int countValue = 0;
        private int chatReadyCheckCount = 0;

        @Override
        public void handleMessage(Message msg) {
            // 115: reload the page without cache once the H5 update has finished
            if (msg.what == 115) {
                // Polls every 100 ms until the H5 update finishes. If the update failed, nothing
                // is reloaded and polling stops.
                if (h5UpdateFinished) {
                    if (h5UpdateSucceeded) {
                        handler.removeMessages(115);
                        // The cache is bypassed and cleared only around this reload. The mode is
                        // set back to LOAD_DEFAULT right after, so it does not stay on no-cache.
                        getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        getWebView().clearCache(true);
                        getWebView().reload();
                        getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(115, 100);
                }
            } else if (msg.what == WEBVIEW_CHECK_PAGE_READY) {
                // On legacy Android this check, MSG_CONNECT_FAIL, 101 and MSG_RETRY_CONNECT all
                // return at once. 115 and MSG_CHATPARAM still run.
                if (isLegacyAndroid) {
                    return;
                }

                LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY Num. " + countValue + " check");

                handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);

                updateChatState();

                LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY isChatSuccessful = " + hasActiveSession);
                if (hasActiveSession) {
                    LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY isPageReady = " + isPageReady);
                    if (!isPageReady) {
                        LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY not check webview send pageReady");
                        // The check runs every second. With count 0 to 4 it only reschedules, so
                        // the dialog appears on the sixth check, about 5 s in. Polling still
                        // continues after that. Because countValue keeps rising past 5, the
                        // equality test shows the dialog only once.
                        if (countValue == 5) {
                            LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY check time > 5s, show network error");
                            cacheMode = WebSettings.LOAD_NO_CACHE;
                            if (isShowProgressDialog()) {
                                dismissProgressDialog();
                            }
                            // Avoids stacking the load-fail dialog on top of an alert that is
                            // already open.
                            if (!isShowAlertDialog()) {
                                showLoadFailDialog();
                            }
                        }
                        handler.sendEmptyMessageDelayed(WEBVIEW_CHECK_PAGE_READY, 1000);
                        countValue++;
                    } else {
                        LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY close all dialog");
                        dismissProgressDialog();
                        dismissAlertDialog();
                        countValue = 0;

                        // Exceptions are swallowed so a UI failure does not escape handleMessage.
                        try {
                            continueConnectUI();
                            updateTitleBar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY isPageReady = " + isPageReady);
                    if (!isPageReady) {
                        // Without an active session the check gives up after five reschedules
                        // (about 5 s). It resets the counter and stops polling, so a later
                        // WEBVIEW_CHECK_PAGE_READY starts fresh.
                        if (countValue > 4) {
                            cacheMode = WebSettings.LOAD_NO_CACHE;
                            LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY check time > 5s, show network error");
                            countValue = 0;
                            showLoadFailDialog();
                        } else {
                            countValue++;
                            handler.sendEmptyMessageDelayed(WEBVIEW_CHECK_PAGE_READY, 1000);
                        }
                    } else {
                        if (isShowProgressDialog()) {
                            LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY close progress dialog");
                            dismissProgressDialog();
                        }
                        countValue = 0;
                    }
                }
            } else if (msg.what == 114) {
                // 114: chat is ready, stop the page and chat checks
                handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);
                handler.removeMessages(MSG_CONNECT_FAIL);
            } else if (msg.what == 113) {
                // 113: stop all pending checks
                handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);
                handler.removeMessages(MSG_CONNECT_FAIL);
                handler.removeMessages(MSG_CHATPARAM);
                handler.removeMessages(MSG_RETRY_CONNECT);
                handler.removeMessages(101);
            } else if (msg.what == MSG_CONNECT_FAIL) {
                if (isLegacyAndroid) {
                    return;
                }

                handler.removeMessages(MSG_CONNECT_FAIL);

                updateChatState();
                if (hasActiveSession) {
                    chatReadyCheckCount = 0;
                    dismissProgressDialog();
                    // 114 cancels both this check and the page-ready check.
                    handler.sendEmptyMessage(114);
                } else {
                    // Pre-increment: the counter reaches 6 on the sixth failed check, after five 1
                    // s reschedules, and the dialog is shown then.
                    if (++chatReadyCheckCount > 5) {
                        chatReadyCheckCount = 0;
                        dismissProgressDialog();
                        showLoadFailDialog();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CONNECT_FAIL, 1000);
                    }
                }
            } else if (msg.what == 101) {
                // 101: the H5 page is ready, check the connection state
                if (isLegacyAndroid) {
                    return;
                }

                // A pending page-ready poll means the load-fail path may be active. The page has
                // now reported ready, so that poll and its alert are dropped.
                if (handler.hasMessages(WEBVIEW_CHECK_PAGE_READY)) {
                    handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);

                    dismissAlertDialog();
                }
                handler.removeMessages(101);
                try {
                    boolean isAvailable = isChatAvailable();
                    boolean isStopRetryConnect = ChatCore.getInstance().isStopRetryConnect();

                    if (isAvailable) {
                        if (connectService == null) {
                            // Waits for the service binding at 50 ms intervals, with no limit.
                            handler.sendEmptyMessageDelayed(101, 50);
                            return;
                        }
                        // A chat status outside this list counts as not settled, so this path
                        // keeps retrying or reports failure.
                        if (ChatCore.getInstance().getChatStatus() != 2
                                && ChatCore.getInstance().getChatStatus() != 4
                                && ChatCore.getInstance().getChatStatus() != 6
                                && ChatCore.getInstance().getChatStatus() != 8
                                && ChatCore.getInstance().getChatStatus() != 11
                                && ChatCore.getInstance().getChatStatus() != 12
                                && ChatCore.getInstance().getChatStatus() != 15
                                && ChatCore.getInstance().getChatStatus() != 10
                                && ChatCore.getInstance().getChatStatus() != 9
                                && ChatCore.getInstance().getChatStatus() != 7) {
                            showProgressDialog(I18nUtils.getInstance(getBaseContext()).getString("connecting"));
                            LogUtils.iTag("EChat_UI", " HTML5_PAGE_READY WebSocket no normal status");

                            // With unread messages the screen stops here: no retry and no dialog.
                            if (hasUnreadMessage()) {
                                LogUtils.iTag("EChat_UI", " HTML5_PAGE_READY ----> had unread message, don't to connnect");
                                dismissProgressDialog();
                                dismissAlertDialog();
                                return;
                            } else {
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ---->  had not unread message, don't to connnect");
                            }
                            showProgressDialog(I18nUtils.getInstance(getBaseContext()).getString("connecting"));
                            if (connectRetryCount < 25) {
                                handler.sendEmptyMessageDelayed(101, 200);
                                connectRetryCount++;
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ---->  no normal status\uff0ccheck num " + connectRetryCount);
                            } else {
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ---->  no normal status -> close ws -> show restart dialog");
                                // Reset so a retry from the dialog gets a fresh 25-try budget.
                                connectRetryCount = 0;
                                // Lets a later close_dialog_handle_chat_success or
                                // close_dialog_handle_chat_visitor_operation call clear the
                                // dialogs and restart the page check.
                                chatFailed = true;
                                dismissProgressDialog();
                                dismissAlertDialog();
                                showAlertDialog(I18nUtils.getInstance(EChatChatActivity.this).getString("chatFailTitle"),
                                        I18nUtils.getInstance(EChatChatActivity.this).getString("chatFailContent"),
                                        new String[]{I18nUtils.getInstance(EChatChatActivity.this).getString("chatFailCancel"),
                                                I18nUtils.getInstance(EChatChatActivity.this).getString("chatFailRetry")},
                                        new WebViewActivity.AlertDiaglogCallback() {
                                            @Override
                                            public void cancel() {
                                                ChatManager.getInstance().close();
                                                finish();
                                            }

                                            @Override
                                            public void confirm() {
                                                chatFailed = false;
                                                // The dialog is shown with the progress dialog
                                                // dismissed, so it is shown again here before the
                                                // connect retry and the 101 poll are queued.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showProgressDialog(I18nUtils.getInstance(getBaseContext()).getString("connecting"));
                                                        handler.sendEmptyMessage(MSG_RETRY_CONNECT);
                                                        handler.sendEmptyMessageDelayed(101, 200);
                                                    }
                                                });

                                            }
                                        });
                            }
                        } else if (!isPageReady) {
                            // Guarded so repeated page-not-ready passes never queue two 101
                            // messages.
                            if (!handler.hasMessages(101)) {
                                handler.sendEmptyMessageDelayed(101, 100);
                            }
                            return;
                        } else {
                            continueConnectUI();
                            dismissProgressDialog();
                            updateTitleBar();
                            connectRetryCount = 0;
                        }
                    } else {
                        LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY WebSocket not connect/maybe reconnect");
                        LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY  ----> isStopRetryConnect \uff1a" + isStopRetryConnect);
                        if (ChatCore.getInstance().getChatStatus() == 9) {
                            LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ---->  hasUnReadMessage ");
                            continueConnectUI();
                            dismissProgressDialog();
                            dismissAlertDialog();
                            updateTitleBar();
                            return;
                        } else if (hasUnreadMessage()) {
                            LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ---->  had unread message,don't to connect ws ");
                            dismissProgressDialog();
                            dismissAlertDialog();
                            if (ChatCore.getInstance().getChatStatus() == 9) {
                                continueConnectUI();
                                updateTitleBar();
                            }
                            return;
                        } else if (ChatCore.getInstance().getChatStatus() == 13) {
                            LogUtils.iTag("EChat_UI", "HTML5_PAGE_READY ---> handshake and get 10009");
                            dismissProgressDialog();
                            showErrorDialog(ChatCore.getInstance().getChatId());
                            ChatCore.getInstance().updateVisEvt((String) null);
                        } else {
                            LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ----> had not unread, is need connect? ");
                            // While retrying is allowed, statuses 9, 10, 11, 12 and 15 continue
                            // the UI without reconnecting. Any other status polls again at 200 ms
                            // until the shared budget of 25 is used up.
                            if (!isStopRetryConnect) {
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ----> isStopRetryConnect:" + ChatCore.getInstance().getChatStatus());
                                if (ChatCore.getInstance().getChatStatus() == 9) {
                                    LogUtils.wTag("EChat_UI", "hasUnReadMessage had unread, continueConnectUI");
                                    continueConnectUI();
                                    dismissProgressDialog();
                                    dismissAlertDialog();
                                    return;

                                } else if (ChatCore.getInstance().getChatStatus() == 10) {
                                    LogUtils.wTag("EChat_UI", "gotoOtherWeb goto ohter web, continueConnectUI");
                                    continueConnectUI();
                                    dismissProgressDialog();
                                    dismissAlertDialog();
                                    return;
                                } else if (ChatCore.getInstance().getChatStatus() == 11) {
                                    LogUtils.wTag("EChat_UI", "disableLeaveWord disable leave word, continueConnectUI ");
                                    continueConnectUI();
                                    dismissProgressDialog();
                                    dismissAlertDialog();
                                    return;
                                } else if (ChatCore.getInstance().getChatStatus() == 12) {
                                    LogUtils.wTag("EChat_UI", "disconnectByError disconnect by error, continueConnectUI");
                                    continueConnectUI();
                                    dismissProgressDialog();
                                    dismissAlertDialog();
                                    return;
                                } else if (ChatCore.getInstance().getChatStatus() == 15) {
                                    LogUtils.wTag("EChat_UI", "disconnectByWorkOrder disconnect by error, continueConnectUI");
                                    continueConnectUI();
                                    dismissProgressDialog();
                                    dismissAlertDialog();
                                    return;
                                }

                                if (connectRetryCount >= 25) {
                                    connectRetryCount = 0;
                                    dismissProgressDialog();
                                    dismissAlertDialog();
                                    showConnectFailDialog();
                                    LogUtils.iTag("EChat_UI", " HTML5_PAGE_READY ----> exceed 25 count\uff0c every 200ms WS connect fail");
                                } else {
                                    handler.sendEmptyMessageDelayed(101, 200);
                                    connectRetryCount++;
                                }
                            } else {
                                dismissProgressDialog();
                                dismissAlertDialog();
                                showConnectFailDialog();
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ----> show dialog");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_RETRY_CONNECT) {
                if (isLegacyAndroid) {
                    return;
                }

                LogUtils.iTag("EChat_UI", "ACTIVITY_START_CONNECT - Activity started, to open ws connect, wait pageReady");
                handler.removeMessages(MSG_RETRY_CONNECT);
                // Connecting waits while a chat parameter is still pending or the service is
                // unbound. The MSG_CHATPARAM branch clears hasChatParam, so the connect only
                // happens after the parameters are applied.
                if (hasChatParam || connectService == null) {
                    LogUtils.iTag("EChat_UI", "ACTIVITY_START_CONNECT no Param or Service no connect");
                    handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, 50);
                } else {
                    try {
                        boolean isAvailable = isChatAvailable();
                        // An already available chat is not connected again.
                        if (!isAvailable) {
                            connectService.connect();
                        }
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                }
            } else if (msg.what == MSG_CHATPARAM) {
                handler.removeMessages(MSG_CHATPARAM);

                if (connectService == null) {
                    handler.sendEmptyMessageDelayed(MSG_CHATPARAM, 50);
                    return;
                }

                // If the chat is not connected, the config is only stored. If it is connected, the
                // visEvt is sent, and the metadata is sent only when updateChatParamConfig reports
                // a change.
                if (!isChatAvailable()) {
                    LogUtils.iTag("EChat_UI", "ChatParamConfig : websocks no connect, setting ");
                    ChatCore.getInstance().setChatParamConfig(chatParamConfig);
                } else {
                    LogUtils.iTag("EChat_UI", "ChatParamConfig : send new visevt");
                    // The visEvt is stored in ChatCore before sendVisEvt is called.
                    ChatCore.getInstance().updateVisEvt(chatParamConfig.getVisEvt());
                    boolean metaDataChanged = ChatCore.getInstance().updateChatParamConfig(chatParamConfig);
                    try {
                        connectService.sendVisEvt();
                        if (metaDataChanged) {
                            LogUtils.iTag("EChat_UI", "ChatParamConfig : send new metaData and myData");
                            connectService.sendMetaData();
                        }
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                }
                // Clearing the flag releases MSG_RETRY_CONNECT, which has been polling at 50 ms.
                hasChatParam = false;
                chatParamConfig = null;
            }
        }
    }

    /**
     * Upload pump running on the given looper. It handles one queued item per second.
     */
    private class UploadHandler extends Handler {

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 151: take the next queued upload once a second
            if (msg.what == 151) {
                removeMessages(151);
                // poll() removes the item either way, so an item whose sendStatus is not 0 leaves
                // the queue without being uploaded.
                UploadMediaObject object = (UploadMediaObject) uploadQueue.poll();
                if (object != null && object.sendStatus == 0) {
                    requestUploadToken(object);
                }
                // Rescheduled even when the queue is empty, so pumping never stops by itself. The
                // removeMessages call above keeps a single pending tick.
                sendEmptyMessageDelayed(151, 1000L);
            }
        }
    }

    private interface ResultCallback {
        void onSuccess(String value);

        void onFailure(String value);
    }

    class VideoDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // Only the custom download action is handled. The URL and file name come from the
            // broadcast extras.
            if ("com.echat.chat.action.DOWNLOAD_VIDEO".equals(action)) {

                String videoUrl = bundle.getString("extra_video_url");
                String fileName = bundle.getString("extra_video_file_name");

                downloadVideo(EChatChatActivity.this, videoUrl, fileName);
            }
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // -1 is used when the intent carries no id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Downloads listed in downloadIds get a toast and are removed from the list, so
                // each one is toasted once. Other completed downloads are opened only when
                // activityState is 2.
                if (downloadIds.contains(id)) {
                    // The id is boxed so removal matches the element by value.
                    downloadIds.remove(Long.valueOf(id));
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                } else if (activityState == 2) {
                    openCompletedDownload(getBaseContext(), id);
                }
            }
        }
    }

    private class NewMessageReceiver extends MessageReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
        }

        /**
         * Bridge callbacks are posted to ChatHandler, so the WebView is only touched from that
         * handler's thread.
         */
        @Override
        protected void handleJsFunction(final String functionName, String functionParameter) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadJSConnectionFun(functionName);
                }
            });
        }

        @Override
        protected void handleSdkMessage(final String name, final String value) {
            // Values over 1024 characters go only to the file log, and the console gets a short
            // notice. A non-null isCometdConnect value is not logged at all.
            if (value != null && value.length() > 1024) {
                LogUtils.iTag("EChat_UI", String.format("handleSDKMsg:%s - more, leave", name));
                LogUtils.file("EChat_UI", String.format("handleSDKMsg:%s - %s", name, value));
            } else if (value == null || !"isCometdConnect".equals(name)) {
                LogUtils.iTag("EChat_UI", String.format("handleSDKMsg:%s - %s", name, value));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // pass the value as JSON when it parses, else as plain text
                    Map m = JsonUtil.toBean(value, Map.class, false);
                    JSONObject functionJSONObject = new JSONObject();
                    try {
                        functionJSONObject.put("functionName", name);
                        if (m == null) {
                            functionJSONObject.put("value", value);
                        } else {
                            functionJSONObject.put("value", JsonUtil.fromJson(value));
                        }
                    } catch (JSONException e) {
                        LogUtils.eTag("EChat_UI", e);
                    }

                    loadJSConnectionFun(functionJSONObject.toString());
                }
            });
        }

        @Override
        protected void handleNativeCall(final String action, String actionParam) {
            if ("close_chat".equals(action)) {
                LogUtils.iTag("EChat_UI", "handleSDKNative: global disconnect");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The disconnect error is swallowed so finish() always runs.
                        try {
                            connectService.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
            } else if ("close_dialog_handle_chat_success".equals(action)) {
                // Dialogs are cleared only after a failure dialog set chatFailed. The dismiss
                // runnable is posted before the check message is sent to the same queue, so it
                // runs first.
                if (chatFailed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            dismissAlertDialog();
                        }
                    });
                    handler.sendEmptyMessage(WEBVIEW_CHECK_PAGE_READY);
                }
                // Set whether or not chatFailed was set.
                hasActiveSession = true;
            } else if ("close_dialog_handle_chat_visitor_operation".equals(action)) {
                // Same dialog handling as the success case, but this action does not mark the
                // session active.
                if (chatFailed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            dismissAlertDialog();
                        }
                    });
                    handler.sendEmptyMessage(WEBVIEW_CHECK_PAGE_READY);
                }
            } else if ("update_title".equals(action)) {
                LogUtils.iTag("EChat_UI", "handleSDKNative : updateTitle :  ");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleBar();
                    }
                });
            }
        }
    }

}
