package com.landaria.echatsdk.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.echat.audio.AudioPlayManager;
import com.echat.audio.AudioRecordManager;
import com.echat.audio.IAudioPlayListener;
import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.IEChatConnectService;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.UploadMediaObject;
import com.landaria.echatsdk.model.VisEvt;
import com.landaria.echatsdk.model.VoiceMessage;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.EChatMessageSubscription;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.SPUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.imagebrowser.model.ImagesModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen hosted in a WebView. It bridges page events for voice, dialogs, maps and downloads
 * to native code, and keeps the title and menu in step with the chat status.
 */
public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {

    /**
     * 系统下载完成广播
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                // A broadcast without the extra yields -1.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                if (downloadIds.contains(downloadId)) {
                    // Boxed so the id is removed by value rather than as a list index.
                    downloadIds.remove(Long.valueOf(downloadId));
                    ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this.getBaseContext())
                            .getString("saveSuccess"));
                } else if (downloadMode == 2) {
                    EChatChatActivity activity = EChatChatActivity.this;
                    activity.openDownloadedFile(activity.getBaseContext(), downloadId);
                }
            }
        }
    }

    class VideoDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();

            // Other actions are ignored. The url and file name are passed to downloadVideo as they
            // are.
            if ("com.echat.chat.action.DOWNLOAD_VIDEO".equals(action)) {
                String videoUrl = extras.getString("extra_video_url");
                String fileName = extras.getString("extra_video_file_name");
                downloadVideo(EChatChatActivity.this, videoUrl, fileName);
            }
        }

    }

    /**
     * Sends at most one queued upload per second on the given looper.
     */
    private class UploadQueueHandler extends Handler {
        public UploadQueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL_UPLOAD) {
                // Drops any poll already queued, so only one one-second chain runs however often
                // MSG_POLL_UPLOAD is sent.
                removeMessages(MSG_POLL_UPLOAD);
                // Takes one item per tick. An item whose sendStatus is not 0 is still removed from
                // the queue and is not retried.
                UploadMediaObject mediaObject = uploadQueue.poll();
                if (mediaObject != null && mediaObject.sendStatus == 0) {
                    requestUploadToken(mediaObject);
                }
                // Re-arms itself on every tick, including an empty queue, so polling continues
                // until MSG_POLL_UPLOAD is removed from this handler.
                sendEmptyMessageDelayed(MSG_POLL_UPLOAD, 1000L);
            }
        }
    }

    private interface ChatEventListener {
        void onFailure(String message);

        void onSuccess(String response);
    }

    private static final int MSG_SHOW_DIALOG = 113;
    private static final int MSG_DISMISS_PROGRESS = 114;
    private static final int MSG_FINISH = 115;
    private static final int MSG_POLL_UPLOAD = 151;
    /**
     * Shared by every instance of this activity. It is meant to hold one of the DOWNLOAD_MODE_*
     * values from 1 to 5.
     */
    public static int downloadMode;
    public static final int DOWNLOAD_MODE_SAVE = 1;
    public static final int DOWNLOAD_MODE_OPEN = 2;
    public static final int DOWNLOAD_MODE_SHARE = 3;
    public static final int DOWNLOAD_MODE_PREVIEW = 4;
    public static final int DOWNLOAD_MODE_EXTERNAL = 5;
    public static final String EXTRA_TEMP_LOW_ANDROID = "TEMP_LOW_ANDROID";
    private static final int MSG_INIT = 100;
    private static final int MSG_CONNECT = 101;
    private static final long DEBOUNCE_DELAY_MS = 200L;
    private static final long TIMEOUT_MS = 5000L;
    private static final int MAX_RETRY_COUNT = 25;
    private static final int MSG_RETRY_CONNECT = 102;
    private static final int MSG_CONNECT_DONE = 103;
    private static final int MSG_CONNECT_FAIL = 112;

    private boolean choosingFile;
    private ObjectAnimator animator;
    private float animatorStart;
    private int pendingRequestCode;
    private String pendingUrl;
    private NewMessageReceiver messageReceiver;
    private ConnectivityReceiver broadcastReceiver;
    private ChatParamConfig chatParamConfig;
    private boolean hasChatParam;
    private boolean isStopped;
    private AppExecutors appExecutors;
    // 最后播放的语音链接
    private String lastPlayingUrl;
    private DownloadCompleteReceiver downloadCompleteReceiver;
    private ImagesModel imagesModel;
    private int currentImageIndex;
    private ArrayMap<String, String> urlMap;
    private Uri cameraImageUri;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    private VideoDownloadReceiver downloadVideoReceiver;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected FrameLayout contentFrame;
    protected LinearLayout linearLayout;
    protected ImageView imageView;
    private ChatHandler handler;
    private final String tag = "EChat_UI";
    /**
     * Below API 21 the title follows the chatStatus string. From API 21 on it follows ChatCore's
     * numeric status.
     */
    private boolean isLegacyAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    private IEChatConnectService connectService = null;

    private boolean isPlayingVoice = false;
    private boolean chatFailed = false;

    private boolean hasActiveSession = false;
    private boolean isDownloading = false;

    private int cacheMode = -1;
    private boolean isNetworkAvailable = true;
    private boolean chatInitStarted = false;

    private boolean h5UpdateFinished = false;
    private boolean h5UpdateSucceeded = false;
    private boolean isContinueChat = false;
    private String chatStatus = "unKnown";
    private String staffNickName = null;
    private boolean isOptionsMenuShown = true;
    private volatile boolean isActive = false;
    private UploadQueueHandler uploadHandler = null;
    private Queue<UploadMediaObject> uploadQueue = new LinkedList<>();
    private EChatMessageSubscription.OnSubscribeCallback subscribeCallback = new EChatMessageSubscription.OnSubscribeCallback() {

        @Override
        public void onMessage(EChatMessageSubscription.Message message) {
            // Messages are dropped when no UI callback is registered.
            if (EChatMessageSubscription.getInstance().getChatUICallback() != null) {
                EChatMessageSubscription.getInstance().getChatUICallback()
                        .onMessage(EChatChatActivity.this, message);
            }
        }

    };
    boolean isConnected = false;
    private int uploadRetryCount = 0;
    boolean isFirstOnResume = false;
    boolean isMapAvailable = false;
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, String userAgent, final String contentDisposition,
                                    final String mimeType, long contentLength) {
            // Without storage permission the same url, disposition and mime type are kept and the
            // download starts once access is granted.
            if (hasStoragePermission()) {
                downloadFile(url, contentDisposition, mimeType);
            } else {
                PermissionUtils.permission("android.permission-group.STORAGE")
                        .rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                            }
                        })
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                downloadFile(url, contentDisposition, mimeType);
                            }

                            @Override
                            public void onDenied() {
                                DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                            }
                        })
                        .request();
            }
        }
    };
    private ArrayList<Long> downloadIds = new ArrayList<>();

    public static void start(Context context, ChatParamConfig config) {
        start(context, config, false);
    }

    /**
     * The config extra is omitted when null. changeRoute is always written, false through the
     * two-argument overload.
     */
    public static void start(Context context, ChatParamConfig config, boolean changeRoute) {
        Intent intent = new Intent();
        intent.setClass(context, EChatChatActivity.class);
        if (config != null) {
            intent.putExtra("activity_extra_chatparam", config);
        }
        intent.putExtra("activity_extra_changeroute", changeRoute);
        context.startActivity(intent);
    }

    private void setOptionsMenuVisible(boolean visible) {
        isOptionsMenuShown = visible;
        // Rebuilds the options menu so it reads the new flag.
        this.invalidateOptionsMenu();
    }

    private void updateStaffNickName(String json) {
        try {
            // getString throws when the key is missing. Like malformed JSON, that leaves both the
            // field and the title unchanged.
            staffNickName = new JSONObject(json).getString("staffNickName");
            updateTitleBar();
        } catch (Exception e) {
        }
    }

    private void updateTitleBar() {
        // A lost network overrides every chat status in the title.
        if (!isNetworkAvailable) {
            setTitleText(I18nUtils.getInstance(this).getString("noNetWork"));
        } else if (isLegacyAndroid) {
            if (chatStatus.equals("unKnown")) {
                setTitleText("   ");
                setOptionsMenuVisible(false);
            } else if ("waiting".equals(chatStatus) || "registerChat".equals(chatStatus)) {
                setOptionsMenuVisible(false);
                setTitleText(I18nUtils.getInstance(this).getString("waitingTitle"));
            } else if ("chatting".equals(chatStatus)) {
                setOptionsMenuVisible(true);
                if (!TextUtils.isEmpty(staffNickName)) {
                    setTitleText(staffNickName);
                } else {
                    setTitleText(I18nUtils.getInstance(this).getString("staffNickName"));
                }
            } else if (chatStatus.equals("leaveDisabled")) {
                setOptionsMenuVisible(false);
                setTitleText(I18nUtils.getInstance(this).getString("staffOffline"));
            } else if (chatStatus.equals("leaveToService")) {
                setOptionsMenuVisible(true);
                setTitleText(I18nUtils.getInstance(this).getString("leaveWordTitle"));
            } else if (chatStatus.equals("leaveToUrl")) {
                setOptionsMenuVisible(false);
                setTitleText(I18nUtils.getInstance(this).getString("leaveDisabledTitle"));
            } else if (chatStatus.equals("robot")) {
                setOptionsMenuVisible(true);
                if (TextUtils.isEmpty(staffNickName)) {
                    setTitleText(I18nUtils.getInstance(this).getString("staffNickName"));
                } else {
                    setTitleText(staffNickName);
                }
            } else if (chatStatus.contains("end")) {
                setOptionsMenuVisible(false);
                // A status containing "end" must have at least three dash-separated parts, or this
                // index throws; for "a-b-0" the reason is "0", which also clears the nickname and
                // resets the status to unKnown.
                String reason = chatStatus.split("-")[2];
                setTitleText(I18nUtils.getInstance(this).getString("chatEnd"));
                if (reason.equals("0")) {
                    staffNickName = null;
                    chatStatus = "unKnown";
                }
            } else if ("exceptionEnd".equals(chatStatus)) {
                setOptionsMenuVisible(false);
                setTitleText(I18nUtils.getInstance(this).getString("joinFailed"));
            }
        } else {
            // The last chat ended without a view: this takes precedence over all status checks.
            // The menu is hidden only while the unread status is 1.
            if (ChatCore.isLastEndChatNoView()) {
                LogUtils.iTag("EChat_UI", "updateTitleBar isEndChatNoView");
                // The nickname comes from the global SDK data, not the staffNickName field, which
                // this local shadows.
                String staffNickName = ChatConfigStore.getSDKGlobeData().staffNickName;
                if (TextUtils.isEmpty(staffNickName)) {
                    setTitleText(I18nUtils.getInstance(this).getString("staffNickName"));
                } else {
                    setTitleText(staffNickName);
                }
                if (ChatCore.getInstance().getUnreadStatus() == 1) {
                    setOptionsMenuVisible(false);
                } else {
                    setOptionsMenuVisible(true);
                }
            } else if (isContinueChat) {
                LogUtils.iTag("EChat_UI", "updateTitleBar isContinueChat");
                setTitleText(I18nUtils.getInstance(this).getString("waitingTitle"));
                setOptionsMenuVisible(false);
                isContinueChat = false;
            } else if (ChatCore.getInstance().getChatStatus() == 0 || ChatCore.getInstance().getChatStatus() == 1 || ChatCore.getInstance().getChatStatus() == 4) {
                setOptionsMenuVisible(false);
                if (chatStatus.contains("end")) {
                    LogUtils.iTag("EChat_UI", "updateTitleBar ing end");
                    // Same three-part rule as the legacy branch: reason "0" forgets the staff
                    // nickname and returns the status to unKnown, and the title is blanked either
                    // way.
                    String reason = chatStatus.split("-")[2];
                    if (reason.equals("0")) {
                        staffNickName = null;
                        chatStatus = "unKnown";
                    }
                    setTitleText("");
                } else {
                    LogUtils.iTag("EChat_UI", "updateTitleBar ing else");
                    if (ChatCore.getInstance().getChatStatus() == 4) {
                        setOptionsMenuVisible(true);
                    }
                }
            } else if (ChatCore.getInstance().getChatStatus() == 2) {
                LogUtils.iTag("EChat_UI", "updateTitleBar Chatting");
                setOptionsMenuVisible(true);
                String staffNickName = ChatConfigStore.getSDKGlobeData().staffNickName;
                if (TextUtils.isEmpty(staffNickName)) {
                    setTitleText(I18nUtils.getInstance(this).getString("staffNickName"));
                } else {
                    setTitleText(staffNickName);
                }
            } else if (ChatCore.getInstance().getChatStatus() == 7) {
                LogUtils.iTag("EChat_UI", "updateTitleBar robotStatus");
                setOptionsMenuVisible(true);
                // Robot name from the "EChatSP" preferences. Missing or empty falls back to the
                // generic staff title.
                String robotNickname = getSpUtils().getString("sp_robot_nickname", "");
                if (TextUtils.isEmpty(robotNickname)) {
                    setTitleText(I18nUtils.getInstance(this).getString("staffNickName"));
                } else {
                    setTitleText(robotNickname);
                }
            } else if (ChatCore.getInstance().getChatStatus() == 8) {
                LogUtils.iTag("EChat_UI", "updateTitleBar leaveWordWChating");
                setOptionsMenuVisible(true);
                setTitleText(I18nUtils.getInstance(this).getString("leaveWordTitle"));
            } else if (ChatCore.getInstance().getChatStatus() == 11) {
                LogUtils.iTag("EChat_UI", "updateTitleBar disableLeaveWord");
                setOptionsMenuVisible(false);
                setTitleText(I18nUtils.getInstance(this).getString("staffOffline"));
            } else if (ChatCore.getInstance().getChatStatus() == 12) {
                LogUtils.iTag("EChat_UI", "updateTitleBar disconnectByError");
                setOptionsMenuVisible(false);
                setTitleText(I18nUtils.getInstance(this).getString("joinFailed"));
            } else if (ChatCore.getInstance().getChatStatus() == 5) {
                LogUtils.iTag("EChat_UI", "updateTitleBar Disconnected");
                setOptionsMenuVisible(false);
                setTitleText(I18nUtils.getInstance(this).getString("chatEnd"));
            } else if (ChatCore.getInstance().getChatStatus() == 9) {
                LogUtils.iTag("EChat_UI", "updateTitleBar hasUnReadMessage show staffNickName");
                setOptionsMenuVisible(false);
                setTitleText(I18nUtils.getInstance(this).getString("staffNickName"));
            } else if (ChatCore.getInstance().getChatStatus() == 6) {
                setOptionsMenuVisible(false);
            } else {
                LogUtils.iTag("EChat_UI", "updateTitleBar end else");
                setOptionsMenuVisible(false);
                setTitleText("");
            }
        }
    }

    private SPUtils getSpUtils() {
        return SPUtils.getInstance("EChatSP");
    }

    private void disconnectService() {
        try {
            // Any failure, including a null service before binding, is logged and not rethrown.
            connectService.reset();
        } catch (Exception e) {
            LogUtils.eTag("EChat_UI", e);
        }
    }

    private void registerReceivers() {
        // New-message and video-download events are local broadcasts. Connectivity changes come
        // from the system and use the context registration.
        messageReceiver = new NewMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.landaria.echatsdk.action.new_msg_received");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);

        broadcastReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(broadcastReceiver, filter);

        downloadVideoReceiver = new VideoDownloadReceiver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(downloadVideoReceiver, new IntentFilter("com.echat.chat.action.DOWNLOAD_VIDEO"));

    }

    private void finishOnUiThread() {
        // Runs finish after messages already queued on the handler, so bridge callbacks can
        // request it from other threads.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EChatChatActivity.this.finish();
            }
        });
    }

    private void callJsFunction(final String functionName) {
        // Empty or null names are ignored, and no JS is invoked.
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.putOpt("companyId", ChatCore.getInstance().getCompanyId());
            json.putOpt("encryptVID", ChatCore.getInstance().getEncryptVid());
            json.putOpt("visitorId", ChatCore.getInstance().getVisitorId());
            json.putOpt("metaData", ChatCore.getInstance().getMetaData2());
            json.putOpt("myData", ChatCore.getInstance().getMyData());
            String echatTag = ChatCore.getInstance().getChatParamConfig().getEchatTag();
            json.putOpt("echatTag", echatTag);

            VisEvt returnVisEvt = null;
            // visEvt priority: this activity's config first, then ChatCore's param config, then
            // ChatCore's own value.
            if (chatParamConfig != null && chatParamConfig.getVisEvt() != null) {
                returnVisEvt = chatParamConfig.getVisEvt();
            } else if (ChatCore.getInstance().getChatParamConfig().getVisEvt() != null) {
                returnVisEvt = ChatCore.getInstance().getChatParamConfig().getVisEvt();
            } else if (ChatCore.getInstance().getVisEvt() != null) {
                returnVisEvt = ChatCore.getInstance().getVisEvt();
            }
            if (returnVisEvt != null) {
                JSONObject returnVisEvtJson = JsonUtil.fromJson(JsonUtil.toJSON(returnVisEvt));
                LogUtils.iTag("EChat_UI", "returnVisitorId:" + (returnVisEvtJson != null ? returnVisEvtJson.toString() : null));
                json.putOpt("visEvt", returnVisEvtJson);
            }
        } catch (JSONException e) {
        }
        // Serialised and called on the main thread. putOpt skips null values, so absent ids are
        // omitted rather than sent as null.
        ChatCore.getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                exceJSFunction(functionName, json.toString());
            }
        });
    }

    @Override
    public void closeChatPage() {
        finishOnUiThread();
    }

    /**
     * 语音消息处理
     *
     * @param voiceMessage 语音消息参数
     */
    @Override
    public void handleVoiceMessage(VoiceMessage voiceMessage) {
        if (voiceMessage == null) return;
        final int recordTime = voiceMessage.record_time;
        final String type = voiceMessage.type;
        // A local file is used only if its path is non-empty and the file exists. Otherwise the
        // remote url is used.
        final String filePath = !TextUtils.isEmpty(voiceMessage.localFile) && new File(voiceMessage.localFile).exists() ? voiceMessage.localFile : voiceMessage.url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A switch on a null String throws, so type must be set. Unknown types do nothing.
                switch (type) {
                    case "init":
                        startVoiceRecording(recordTime);
                        break;
                    case "startrecord":
                        // Without audio and storage permissions this call does nothing, with no
                        // prompt and no feedback to the page.
                        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AudioRecordManager recordManager = AudioRecordManager.a(EChatChatActivity.this);
                            recordManager.b();
                        }
                        break;
                    case "willcancelrecord":
                        AudioRecordManager recordManager = AudioRecordManager.a(EChatChatActivity.this);
                        recordManager.c();
                        break;
                    case "continuerecord":
                        AudioRecordManager recordManager1 = AudioRecordManager.a(EChatChatActivity.this);
                        recordManager1.d();
                        break;
                    case "stoprecord":
                        AudioRecordManager recordManager2 = AudioRecordManager.a(EChatChatActivity.this);
                        recordManager2.e();
                        recordManager2.f();
                        break;
                    case "play":
                        if (TextUtils.isEmpty(filePath)) {
                            // Exits only this posted runnable.
                            return;
                        }
                        // A path equal to the one recorded by the listener's a callback calls b()
                        // instead of passing the Uri again.
                        if (filePath.equals(lastPlayingUrl)) {
                            AudioPlayManager.a().b();
                        } else {
                            Uri parse = Uri.parse(filePath);
                            AudioPlayManager.a().a(EChatChatActivity.this, parse, new IAudioPlayListener() {
                                @Override
                                public void a(Uri voiceUri) {
                                    lastPlayingUrl = filePath;
                                    isPlayingVoice = true;
                                }

                                @Override
                                public void b(Uri voiceUri) {
                                    // The b and c callbacks clear the remembered path, so a later
                                    // "play" of the same file takes the Uri branch again.
                                    lastPlayingUrl = "";
                                    isPlayingVoice = false;
                                }

                                @Override
                                public void c(Uri voiceUri) {
                                    lastPlayingUrl = "";
                                    isPlayingVoice = false;
                                }
                            });
                        }
                        break;
                    case "stopplay":
                        AudioPlayManager.a().b();
                        break;
                }
            }
        });
    }

    @Override
    public void handleDialogAction(final String action) {
        // Posted to the handler, so callers may come from any thread and the dialogs change in
        // order with other handler messages.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each action replaces the current progress dialog and queues MSG_CONNECT_FAIL
                // 1000 ms later. Only restartChat also clears chatFailed. Other actions are
                // ignored.
                if ("restartChat".equals(action)) {
                    LogUtils.wTag("EChat_UI", "handleDialog restartChat dismissProgressDialog");
                    chatFailed = false;
                    dismissProgressDialog();
                    showProgressDialog("正在重连对话");
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_FAIL, 1000L);
                } else if ("startChat".equals(action)) {
                    LogUtils.wTag("EChat_UI", "handleDialog startChat dismissProgressDialog");
                    dismissProgressDialog();
                    showProgressDialog("正在连接对话");
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_FAIL, 1000L);
                } else if ("connectGetUnread".equals(action)) {
                    LogUtils.wTag("EChat_UI", "handleDialog connectGetUnread dismissProgressDialog");
                    dismissProgressDialog();
                    showProgressDialog("正在连接");
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_FAIL, 1000L);
                }
            }
        });
    }

    @Override
    public void handleProgressAction(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only "stop" is handled. The dialog is dismissed directly and
                // MSG_DISMISS_PROGRESS is also queued.
                if ("stop".equals(action)) {
                    LogUtils.wTag("EChat_UI", "handleProgressDialog dismissProgressDialog");
                    dismissProgressDialog();
                    handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
                }
            }
        });
    }

    @Override
    public void openLocationMap() {
        // An app-supplied map loader takes precedence over the built-in map. Both use request code
        // 17003, so results arrive under the same code.
        if (EChatSDK.getInstance().getMapLoader() != null) {
            appExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        EChatSDK.getInstance().getMapLoader().openMap(EChatChatActivity.this, 17003);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                }
            });
        } else if (ChatCore.getInstance().isAmapAvailable()) {
            // The built-in map needs the storage, phone and location groups. Refusing any of them
            // leads to the settings dialog instead.
            PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.PHONE",
                    "android.permission-group.LOCATION")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                        }
                    })
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startActivityForResult(new Intent(EChatChatActivity.this, GaodeMapActivity.class), 17003);
                        }

                        @Override
                        public void onDenied() {
                            DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                        }
                    })
                    .request();
        } else {
            // No map is available, so the request is only logged.
            LogUtils.wTag("EChat_UI", "No Gaode Map library");
        }
    }
}
