package com.landaria.echatsdk.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.echat.jzvd.JZVideoPlayer;
import com.landaria.echatsdk.IEChatConnectService;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.data.source.WebSocketMessageDataSource;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.UploadMediaObject;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.FileLocalMsg;
import com.landaria.echatsdk.model.msg.local.ImageLocalMsg;
import com.landaria.echatsdk.model.msg.send.RequestUploadMsg;
import com.landaria.echatsdk.service.EChatService;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.base.ListFragmentDialog;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.EChatMessageSubscription;
import com.landaria.echatsdk.utils.EChatNotification2Utils;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.NetworkUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.ServiceUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.privacy.CacheDoubleStaticUtils;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;
import com.landaria.echatsdk.utils.privacy.UrlUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the chat screen that hosts the chat web page. It binds to EChatService as its own
 * ServiceConnection and receives the page's bridge callbacks. In legacy mode it runs without the
 * service.
 */
public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {

    public final static int MEDIA_TYPE_VOICE = 4;
    public final static int MEDIA_TYPE_FILE = 5;
    public static final String EXTRA_TEMP_LOW_ANDROID = "TEMP_LOW_ANDROID";
    private static final int MAX_MEDIA_COUNT = 100;
    private static final int MSG_CONNECT = 101;
    private static final long DEFAULT_DELAY_MILLIS = 5000L;
    private boolean isLegacyAndroid = false;
    /**
     * 资源加载地址
     */
    private String chatUrl;
    /**
     * 是否是传入参数方式启动
     */
    private boolean hasChatParam;
    private ChatParamConfig chatParamConfig;
    private IEChatConnectService connectService;
    private ChatHandler handler;
    private boolean h5UpdateFinished;
    private boolean h5UpdateSucceeded;

    public static int activityState;

    private boolean isNetworkAvailable;

    /**
     * 判断是否已经调用了聊天初始化流程
     */
    private boolean chatInitStarted;
    private boolean isStopped;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected FrameLayout contentFrame;
    protected LinearLayout linearLayout;
    protected ImageView imageView;
    private ObjectAnimator animator;
    private float animFraction;

    public DownloadListener downloadListener;
    private AppExecutors appExecutors;
    private DownloadCompleteReceiver downloadReceiver;

    private UploadQueueHandler uploadHandler;

    private final String instanceTag;
    private boolean restartPending;
    private EChatMessageSubscription.OnSubscribeCallback subscribeCallback;
    boolean hasServiceConnected;
    boolean pageLoaded;
    boolean bridgeReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The value is set before super.onCreate. The field is static, so all instances share it:
        // 1 after onCreate, 2 after onStart, 3 after onPause.
        activityState = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_activity_chat);
        LogUtils.iTag("EChat_UI", "[time] onCreate");
        // A chat status of 5 is reset to 0 before this screen sets anything up.
        if (ChatCore.getInstance().getChatStatus() == 5) {
            ChatCore.getInstance().setChatStatus(0, false);
        }
        appExecutors = ChatCore.getExecutors();
        handler = new ChatHandler(Looper.getMainLooper());
        /**
         * 初始化消息处理Handler
         */

        HandlerThread uploadHandlerThread = new HandlerThread("MediaHandler");
        uploadHandlerThread.start();
        uploadHandler = new UploadQueueHandler(uploadHandlerThread.getLooper());
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            isLegacyAndroid = bundle.getBoolean(EXTRA_TEMP_LOW_ANDROID, isLegacyAndroid);
        }

        isNetworkAvailable = NetworkUtils.isConnected();
        registerReceivers();

        // 初始化控件
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbar_title);
        contentFrame = findViewById(R.id.webviewLayout);
        linearLayout = findViewById(R.id.layout_notnetwork);
        imageView = findViewById(R.id.not_network_refresh);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startRefreshAnimation();
                isNetworkAvailable = NetworkUtils.isConnected();
                // The button stays disabled while a check is in progress, so repeated taps cannot
                // start more than one. When offline, it is enabled again after 500 ms with a
                // toast; when online, it is not enabled again here.
                view.setEnabled(false);
                if (isNetworkAvailable) {
                    initChat();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRefreshAnimation();
                            view.setEnabled(true);
                            ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this).getString("noNetWork"));
                        }
                    }, 500);
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 初始化逻辑
        if (isNetworkAvailable) {
            initChat();
        } else {
            showNoNetworkLayout();
            updateTitleBar();
        }

    }

    @Override
    public void handleUrlOpen(String url, String openTarget, int viewType, int openType) {
        if (url.startsWith("tel:")) {
            // replaceAll removes every "tel:" in the URL, not only the prefix.
            String phone = url.replaceAll("tel:", "");
            dialPhone(phone);
            return;
        }
        if (url.startsWith("mailto:")) {
            sendEmail(url);
            return;
        }
        /**
         * 优先只用自定义逻辑,自定义逻辑返回为false时,走默认的逻辑
         */
        boolean isHandledByDefault = true;
        // The custom loader is asked only when openType is 1. It returning true means it handled
        // the URL. If it returns false or throws, the default handling below runs.
        if (openType == 1 && EChatSDK.getInstance().getOpenUrlLoader() != null) {
            try {
                isHandledByDefault = !EChatSDK.getInstance().getOpenUrlLoader().openUrl(this, url);
            } catch (Exception e) {
                LogUtils.eTag("EChat_UI", e);
            }
        }
        // An openTarget other than coverChat, default or half is ignored, and nothing opens.
        if (isHandledByDefault) {
            if ("coverChat".equals(openTarget)) {
                BrowserActivity.start(this, url, viewType);
            } else if ("default".equals(openTarget)) {
                EChatPrivacyUtils.openCustomTab(this, url, ContextCompat.getColor(this, R.color.echatColorPrimary), ContextCompat.getColor(this, R.color.echatColorPrimaryDark));
            } else if ("half".equals(openTarget)) {
                WebviewBottomDialogActivity.start(this, url, viewType);
            }
        }
    }

    @Override
    public void openDownloadedFile(String openId, String clientFileId, String filePath) {
        File file = new File(filePath);
        // The given path is tried first. An existing but empty file counts as a failure and does
        // not fall back to the message lookup.
        if (file.exists()) {
            // 文件存在 并且文件不为空
            if (file.length() > 0) {
                EChatUtils.openFile(this, filePath);
                callbackOpenFile(openId, true);
            } else {
                callbackOpenFile(openId, false);
            }
            return;
        }
        // The fallback lookup by clientFileId reads the message repository, so it runs on the disk
        // IO executor rather than the main thread.
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<WebSocketMessage> fileMessages = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(clientFileId);
                // Only messages whose stored clientFileId matches and whose msgType is 2 are
                // tried. Each one sends its own callbackOpenFile, so one openId can get several
                // results. An existing non-empty file reports success; otherwise the result is
                // failure.
                for (WebSocketMessage message : fileMessages) {
                    FileLocalMsg localMsg = JsonUtil.toBean(message.getData(), FileLocalMsg.class);
                    if (localMsg.getClientFileId().equals(clientFileId)) {
                        if (localMsg.msgType == 2) {
                            File file = new File(localMsg.localFile);
                            if (file.exists()) {
                                if (file.length() > 0) {
                                    try {
                                        EChatUtils.openFile(EChatChatActivity.this, localMsg.localFile);
                                        callbackOpenFile(openId, true);
                                    } catch (ActivityNotFoundException e) {
                                        callbackOpenFile(openId, false);
                                        LogUtils.eTag("EChat_UI", e, "file cannot open");
                                    } catch (RuntimeException e) {
                                        callbackOpenFile(openId, false);
                                        LogUtils.eTag("EChat_UI", e, "Runtime error");
                                    }
                                    continue;
                                }
                            }
                            callbackOpenFile(openId, false);
                        }
                    }
                }
            }
        });
    }

    private void callbackOpenFile(String openId, boolean isSuccess) {
        try {
            // The script receives {"functionName":"callbackOpenFile","value":{"status":1 or
            // 0,"identityKey":openId}}. If building the JSON fails, nothing is sent.
            JSONObject jo = new JSONObject();
            jo.put("functionName", "callbackOpenFile");
            JSONObject value = new JSONObject();
            if (isSuccess) {
                value.put("status", 1);
            } else {
                value.put("status", 0);
            }
            value.put("identityKey", openId);
            jo.put("value", value);
            loadJSFun(jo.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * 展示下载选择弹窗
     *
     * @param fileUrl
     */
    private void showDownloadChoiceDialog(FragmentActivity activity, String fileUrl, String fileName) {
        new ListFragmentDialog(new ListFragmentDialog.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                // Only the item at position 1 acts. It asks for the storage permission group,
                // downloads on grant, and offers the app settings dialog on denial.
                if (position == 1) {
                    PermissionUtils.permission("android.permission-group.STORAGE").rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                        }
                    }).callback(new PermissionUtils.SimpleCallback() {

                        @Override
                        public void onGranted() {
                            ToastUtils.showShort("正在下载");
                            downloadToDcim(fileUrl, fileName);
                        }

                        @Override
                        public void onDenied() {
                            DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                        }
                    }).request();
                }
            }
        }).show(activity.getSupportFragmentManager(), "");
    }

    private void showNoNetworkLayout() {
        contentFrame.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }

    private void showWebviewLayout() {
        contentFrame.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
    }

    private void startRefreshAnimation() {
        LinearInterpolator animInterpolator = new LinearInterpolator();
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 359f).setDuration(800);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // animFraction holds the last rotation angle in degrees (0 to 359), so dividing by 360
            // gives the fraction to resume from. For example, stopping at 180 degrees restarts at
            // 0.5. This needs API 22; older versions always start from 0 degrees.
            animator.setCurrentFraction(animFraction / 360);
        }
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(animInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animFraction = (float) animation.getAnimatedValue();
            }
        });
        animator.start();
    }

    private void stopRefreshAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void initChat() {
        LogUtils.iTag("EChat_UI", "start initChat");
        // This is set before any other step, including when the call comes from the refresh
        // button.
        chatInitStarted = true;
        updateTitleBar();
        // The legacy path runs no H5 update, so it is marked finished right away.
        if (isLegacyAndroid) {
            initLowVersionChat();
            h5UpdateFinished = true;
        } else {
            showProgressDialog(I18nUtils.getInstance(getBaseContext()).getString("connecting"));
            initChatWithService();
            // The update starts only if one is needed and none is already running; otherwise the
            // h5 flags keep their current values. Every callback marks the update finished, but
            // only ok() marks it succeeded.
            if (H5ResAutoUpdateUtils.getInstance(this).ifNeedRunUpdate()) {
                if (!H5ResAutoUpdateUtils.getInstance(this).isUpdateRunning()) {
                    LogUtils.iTag("EChat_UI", "initChat ,need update h5 res ");
                    handler.sendEmptyMessageDelayed(115, 100);
                    H5ResAutoUpdateUtils.getInstance(this).startUpdate(new H5ResAutoUpdateUtils.AutoUpdateCallBack() {
                        @Override
                        public void ok() {
                            LogUtils.iTag("EChat_UI", "h5 update successful");
                            h5UpdateFinished = true;
                            h5UpdateSucceeded = true;
                        }

                        @Override
                        public void failed() {
                            LogUtils.iTag("EChat_UI", "h5 update fail");
                            h5UpdateFinished = true;
                            h5UpdateSucceeded = false;
                        }

                        @Override
                        public void noUpdate() {
                            LogUtils.iTag("EChat_UI", "no update");
                            h5UpdateFinished = true;
                            h5UpdateSucceeded = false;
                        }

                        @Override
                        public void isRunning() {
                            LogUtils.iTag("EChat_UI", "h5 update is running");
                            h5UpdateFinished = true;
                            h5UpdateSucceeded = false;
                        }
                    });
                }
            }
        }
    }

    private void initChatWithService() {
        // The listener is registered before the service starts, so messages it sends while
        // starting are not missed.
        EChatMessageSubscription.getInstance().registerListener(this, subscribeCallback);
        // 启动连接服务
        startChatService();
        // 取得当前URL
        this.chatUrl = H5ResAutoUpdateUtils.getInstance(this).getUrl();
        String messageId = ChatCore.getInstance().pendingMessageId;
        // A non-empty pendingMessageId replaces the whole URL taken from the update utils.
        if (!TextUtils.isEmpty(messageId)) {
            this.chatUrl = messageId;
        }
        // 页面启动前传入的参数
        Intent intent = getIntent();
        boolean useRoute = intent.getBooleanExtra("extra_h5_console", false);
        // noConsole=1 is appended unless the caller passed extra_h5_console as true.
        if (!useRoute) {
            this.chatUrl = UrlUtils.appendParam(chatUrl, "noConsole", "1");
        }
        chatParamConfig = intent.getParcelableExtra("activity_extra_chatparam");
        // Both language helpers are set from the caller's config before message 103 is sent.
        if (chatParamConfig != null) {
            I18nUtils.getInstance(this).init(chatParamConfig.getLan());
            I18nRulesUtils.getInstance(this).init(chatParamConfig.getLan());
            hasChatParam = true;
            handler.sendEmptyMessage(103);
        }

        ChatCore.getInstance().setLoading(intent.getBooleanExtra("activity_extra_changeroute", false));
        handler.sendEmptyMessageDelayed(100, 1000);
        //初始化WebView
        initWebView();
        if (!hasUnreadMessage() && (ChatCore.getInstance().getChatStatus() != 9 || ChatCore.getInstance().getChatStatus() != 10)) {
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * android版本太低,不启动Service
     */
    private void initLowVersionChat() {
        LogUtils.iTag("EChat_UI", "low version Android don't run Service");
        chatUrl = ChatCore.getInstance().getChatPageUrl();
        chatParamConfig = getIntent().getParcelableExtra("activity_extra_chatparam");
        if (chatParamConfig != null) {
            I18nUtils.getInstance(this).init(chatParamConfig.getLan());
            I18nRulesUtils.getInstance(this).init(chatParamConfig.getLan());
            hasChatParam = true;
        }
        Map<String, String> bundleMap = new HashMap<>();
        bundleMap.put("appId", ChatCore.getInstance().getAppId());
        bundleMap.put("appSecret", ChatCore.getInstance().getAppSecret());
        bundleMap.put("pushInfo", ChatCore.getInstance().getPushInfo());
        bundleMap.put("screenResolution", ChatCore.getInstance().getAppId());
        bundleMap.put("osName", "Android");
        bundleMap.put("osVersion", Build.VERSION.RELEASE);
        if (null != chatParamConfig) {
            bundleMap.put("metaData", chatParamConfig.getMetaData());
            bundleMap.put("myData", chatParamConfig.getMyData());
            bundleMap.put("echatTag", chatParamConfig.getEchatTag());
            // This overwrites the pushInfo put above from ChatCore whenever a config is passed.
            bundleMap.put("pushInfo", chatParamConfig.getPushInfo());
            // A routeEntranceId of 0 is left out of the URL.
            if (0 != chatParamConfig.getRouteEntranceId()) {
                bundleMap.put("routeEntranceId", String.valueOf(chatParamConfig.getRouteEntranceId()));
            }
            if (chatParamConfig.getVisEvt() != null) {
                try {
                    // visEvt is sent as URL-encoded JSON. If encoding fails, the parameter is left
                    // out.
                    bundleMap.put("visEvt", URLEncoder.encode(JsonUtil.toJSON(chatParamConfig.getVisEvt()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // DO NOTHING
                }
            }
            bundleMap.put("lan", chatParamConfig.getLan());
        }
        bundleMap.put("encryptVID", ChatCore.getInstance().getEncryptVid());
        chatUrl = UrlUtils.appendParams(chatUrl, bundleMap);
        Intent intent = getIntent();
        boolean useRoute = intent.getBooleanExtra("extra_h5_console", false);
        if (!useRoute) {
            chatUrl = UrlUtils.appendParam(chatUrl, "noConsole", "1");
        }
        // The download listener is set before initWebView, so it is in place before the page
        // loads.
        getWebView().setDownloadListener(downloadListener);
        initWebView();
    }

    private void startChatService() {
        Intent intent = new Intent(this, EChatService.class);
        intent.putExtra("extra_sdk_service_mode", 1);
        // 先尝试启动Service
        if (!ServiceUtils.isServiceRunning(EChatService.class.getName())) {
            startService(intent);
        } else {
            // The cached mode defaults to "0" when nothing is stored. If the running service was
            // started with mode 2, it is started again with this intent's mode 1 so it switches to
            // the visible mode; any other mode is left alone.
            int beforeMode = Integer.parseInt(CacheDoubleStaticUtils.getString("extra_sdk_service_mode", "0"));
            // 原来是不可见状态的,强制转成可见模式
            if (beforeMode == 2) {
                LogUtils.iTag("EChat_UI", "Chat Activity start service, the startup method before discovery is NOT_UI");
                startService(intent);
            }
        }
        // The service is bound in every case, whether or not it was started here.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void reconnectService() {
        LogUtils.wTag("EChat_UI", "EChatService reConnect");
        Intent intent = new Intent(this, EChatService.class);
        intent.putExtra("extra_sdk_service_mode", 1);
        // 先尝试启动Service
        if (!ServiceUtils.isServiceRunning(EChatService.class.getName())) {
            LogUtils.wTag("EChat_UI", "EChatService reStart");
            startService(intent);
        }
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbindChatService() {
        // The chat is marked not ready before the binding is released.
        ChatCore.getInstance().setReady(false);
        unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connectService = IEChatConnectService.Stub.asInterface(service);
        // 只在首次连接时触发初始化
        if (!hasServiceConnected) {
            handler.sendEmptyMessage(MSG_CONNECT);
            // A 102 queued earlier (a delayed one from initChatWithService) is removed before the
            // immediate send, so at most one 102 from this path is pending.
            if (handler.hasMessages(102)) {
                handler.removeMessages(102);
            }
            handler.sendEmptyMessage(102);
            hasServiceConnected = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connectService = null;
        // The dead binding is released before reconnectService binds again. reconnectService
        // restarts the service only if it is no longer running.
        unbindService(this);
        reconnectService();
    }

    private void sendLocalImage(String path) {
        ImageLocalMsg local = new ImageLocalMsg();
        local.localFile = path;
        local.msgType = 1;
        // sendStatus 1 marks the image as pending. The page is told with prepareUpload before any
        // token request.
        local.sendStatus = 1;
        WebSocketMessage websocketMessage = MessageUtils.Model2WebSocketMessage(JsonUtil.toJSON(local), "image_local", ChatCore.getInstance().getMessageGroupId(), local.getClientFileId());
        String clientFileId = local.getClientFileId();
        try {
            JSONObject jo = new JSONObject();
            jo.put("functionName", "prepareUpload");
            jo.put("value", JsonUtil.fromJson(JsonUtil.toJSON(local)));
            loadJSConnectionFun(jo.toString());

            RequestUploadMsg requestUploadMsg = new RequestUploadMsg();
            requestUploadMsg.setEt(requestUploadMsg.getEt());
            requestUploadMsg.ft = 2;
            requestUploadMsg.clientFileId = clientFileId;
            requestUploadMsg.uploadServiceType = ChatCore.getInstance().getServiceState();
            // When chat is not available, no token is requested. The message is marked with
            // sendStatus 3, the page is sent uploadProgress, and that state is stored in the saved
            // message.
            if (isChatAvailable()) {
                connectService.startSession(JsonUtil.toJSON(requestUploadMsg));
            } else {
                LogUtils.iTag("EChat_UI", "send Request token and network down, mark fail");
                local.sendStatus = 3;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("functionName", "uploadProgress");
                jsonObject.put("value", JsonUtil.fromJson(JsonUtil.toJSON(local)));
                loadJSConnectionFun(jsonObject.toString());
                websocketMessage.setData(JsonUtil.toJSON(local));
            }
            // The message is saved whether or not the request was sent, and the returned id is not
            // used.
            ChatCore.getInstance().getWebSocketMessageRepository().save(websocketMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
                @Override
                public void onLoaded(Long messageId) {

                }
            });
        } catch (JSONException e) {
            LogUtils.eTag("EChat_UI", e);
        } catch (Exception e) {
            LogUtils.eTag("EChat_UI", e);
        }
    }

    @Override
    protected void onStart() {
        activityState = 2;
        super.onStart();
        ChatCore.getInstance().setWaiting(true);
        // The stored notification count is reset to 0 either way. The system notification is
        // cancelled only when the default notification is enabled.
        if (!EChatSDK.getInstance().isDisableDefaultNotification()) {
            MessageUtils.saveNotificationCount(0);
            EChatNotification2Utils.getInstance(this).cancel();
        } else {
            MessageUtils.saveNotificationCount(0);
        }
        // This branch runs only on a start that follows a stop. Outside legacy mode, the chat is
        // marked not ready and the service is stopped. Any exception is logged, including the one
        // thrown when the binder is null.
        if (isStopped) {
            isStopped = false;
            if (!isLegacyAndroid) {
                ChatCore.getInstance().setReady(false);
                try {
                    connectService.stop();
                } catch (Exception ge) {
                    LogUtils.eTag("EChat_UI", ge);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.eTag("EChat_UI", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.eTag("EChat_UI", "onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLegacyAndroid) {
            // In legacy mode the page is asked to reconnect on every resume.
            callJs("EchatReConnect", null);
        }
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered on every resume and unregistered in onPause, so it only hears
        // downloads while the screen is in the foreground.
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onPause() {
        activityState = 3;
        super.onPause();
        try {
            // NoClassDefFoundError is caught so that pausing still works when the video player
            // classes cannot be loaded.
            JZVideoPlayer.releaseAllVideos();
        } catch (NoClassDefFoundError e) {
            // do nothing
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String mAction = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(mAction)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Ids in downloadIds were started as saves. They are removed once, and the user
                // only gets a toast; the file is not opened.
                if (downloadIds.contains(downloadId)) {
                    /**
                     * 下载保存成功
                     */
                    downloadIds.remove(Long.valueOf(downloadId));
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                } else {
                    // An id not in downloadIds is opened only while activityState is 2, the value
                    // set in onStart. onPause sets 3 and onResume does not set it back.
                    if (activityState != 2) {
                        return;
                    }
                    openCompletedDownload(getBaseContext(), downloadId);
                }
            }
        }
    }

    // 每秒从上传队列中取出一个待发送的媒体并请求上传
    private class UploadQueueHandler extends Handler {

        public UploadQueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick drops any pending 151 first, so only one tick is ever queued; it polls one
            // item, requests a token only when its sendStatus is 0, and re-arms itself 1000 ms
            // later. An item with any other status is still removed from uploadQueue and is not
            // retried.
            if (msg.what == 151) {
                removeMessages(151);
                UploadMediaObject object = uploadQueue.poll();
                if (object != null && object.sendStatus == 0) {
                    requestUploadToken(object);
                }
                sendEmptyMessageDelayed(151, 1000);
            }
        }
    }

    private interface TextCallback {
        void onResult(String value);

        void onError(String message);
    }
}
