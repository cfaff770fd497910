/*
 * Hosts the chat web page in a WebView and links it to native features: the bound chat service
 * that owns the connection, media pickers, camera, voice, image preview, video playback and
 * downloads. The page calls in through WebViewJsBridge, and native code answers with
 * {functionName, value} JSON through loadJSFun or loadJSConnectionFun. onCreate → initChat →
 * initChatWithService starts and binds the service and loads the URL. ChatHandler then polls with
 * delayed messages until the service is bound, the page sends pageReady and ChatCore reports a
 * settled status. Picked media is compressed or copied, then sent through the service or queued
 * for the upload thread.
 */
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
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.model.FilesData;
import com.landaria.echatsdk.model.PreViewImageMesage;
import com.landaria.echatsdk.model.VideoMessage;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.model.msg.local.VideoLocalMsg;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.EncryptUtils;
import com.landaria.echatsdk.utils.FileUtils;
import com.landaria.echatsdk.utils.ImageUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;
import com.landaria.imagebrowser.ImageBrowser;
import com.landaria.imagebrowser.engine.EChatEngine;
import com.landaria.imagebrowser.listeners.OnPageChangeListener;
import com.landaria.imagebrowser.model.ImageBrowserConfig;
import java.util.List;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import com.echat.jzvd.JZDataSource;
import com.echat.jzvd.JZVideoPlayer;
import com.echat.jzvd.JZVideoPlayerStandard;
import com.echat.matisse.Matisse;
import com.echat.matisse.MimeType;
import com.echat.matisse.SelectionCreator;
import com.echat.matisse.listener.OnMaxFileSizeListener;
import com.landaria.echatsdk.model.DialogMessage;
import com.landaria.echatsdk.model.DialogMessageCallBack;
import com.landaria.echatsdk.model.EchatMessage;
import com.landaria.echatsdk.model.ToastMessage;
import com.landaria.echatsdk.service.UploadV2Service;
import com.landaria.echatsdk.ui.base.CustomVideoPlayerStandard;
import com.landaria.echatsdk.utils.ConvertUtils;
import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.NetworkUtils;
import com.landaria.echatsdk.utils.RomUtils;
import com.landaria.echatsdk.utils.customMediaPlayer.JZCustomMediaSystem;
import com.landaria.echatsdk.utils.customMediaPlayer.JZMediaIjkplayer;
import com.landaria.echatsdk.utils.imageloader.EChatImageUtils;
import com.landaria.echatsdk.utils.imageloader.GifSizeFilter;
import java.io.FileDescriptor;
import java.util.HashMap;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.animation.LinearInterpolator;
import com.landaria.echatsdk.data.source.WebSocketMessageDataSource;
import com.landaria.echatsdk.model.msg.local.FileLocalMsg;
import com.landaria.echatsdk.model.msg.local.ImageLocalMsg;
import com.landaria.echatsdk.model.msg.send.RequestUploadMsg;
import com.landaria.echatsdk.service.EChatService;
import com.landaria.echatsdk.ui.base.ListFragmentDialog;
import com.landaria.echatsdk.utils.EChatNotification2Utils;
import com.landaria.echatsdk.utils.ServiceUtils;
import com.landaria.echatsdk.utils.privacy.CacheDoubleStaticUtils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;
import com.landaria.echatsdk.utils.privacy.UrlUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.PowerManager;
import android.support.design.widget.BottomSheetDialog;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.echat.audio.IAudioRecordListener;
import com.landaria.echatsdk.model.msg.local.VoiceLocalMsg;
import com.landaria.echatsdk.ui.base.WebViewActivity;
import android.os.ParcelFileDescriptor;
import com.landaria.echatsdk.utils.FileIOUtils;
import com.landaria.echatsdk.utils.luban.Luban;
import com.landaria.echatsdk.utils.luban.OnCompressListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import com.landaria.echatsdk.model.MapPoi;
import java.util.Iterator;
import java.util.Set;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.model.MessageRules;
import com.landaria.echatsdk.service.DownloadService;
import com.landaria.echatsdk.ui.interfaces.WebViewJavascriptBridge;
import org.json.JSONArray;
import com.landaria.echatsdk.model.SDKGlobeData;
import com.landaria.echatsdk.model.WorkOrderToken;
import java.io.IOException;
import com.landaria.echatsdk.core.MessageReceiver;

/**
 * Implements WebviewBridgeCallback itself, so the bridge's bridgeCallback is this activity, and
 * ServiceConnection, so binding EChatService calls back here. Most state is read from ChatCore's
 * singleton rather than kept here, so ChatCore's status decides titles, dialogs and the connect
 * retries. The static activityState is written by every lifecycle method (1 created, 2 started, 3
 * paused, 4 stopped, 5 destroyed) and read by DownloadCompleteReceiver.
 */
public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {

    /**
     * Registered in onResume and unregistered in onPause, so it only hears DownloadManager
     * completions while this screen is in the foreground.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored rather than read.
            if (intent == null) {
                return;
            }
            // Ids in downloadIds came from downloadToDcim and only get a toast. Any other
            // completed id, such as one queued by downloadToDownloads, which records no id, is
            // opened when activityState is 2.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // -1 is used when the intent carries no download id extra.
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadIds.contains(completeDownloadId)) {
                    // Long.valueOf makes this ArrayList.remove(Object), not remove(int index), so
                    // the id itself is removed and the success toast shows once per id.
                    downloadIds.remove(Long.valueOf(completeDownloadId));
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                } else if (activityState == 2) {
                    openCompletedDownload(EChatChatActivity.this.getBaseContext(), completeDownloadId);
                }

            }
        }
    }

    /**
     * Listens on the local broadcast registered in registerReceivers. The sender supplies
     * extra_video_url and extra_video_file_name, and the user chooses what to do in
     * showDownloadChoiceDialog.
     */
    class VideoDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            //视频下载
            if ("com.echat.chat.action.DOWNLOAD_VIDEO".equals(action)) {
                String url = bundle.getString("extra_video_url");
                String fileName = bundle.getString("extra_video_file_name");
                showDownloadChoiceDialog(EChatChatActivity.this, url, fileName);
            }
        }

    }

    /**
     * Runs on the MediaHandler thread created in onCreate. Each MSG_POLL_UPLOAD takes at most one
     * item from uploadQueue and re-posts itself one second later, so items drain at one per second
     * until onDestroy removes the message and quits the looper.
     */
    private class UploadQueueHandler extends Handler {
        public UploadQueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL_UPLOAD) {
                // Drops any duplicate poll so only the one re-posted below stays pending;
                // scheduleUpload also checks hasMessages before posting.
                removeMessages(MSG_POLL_UPLOAD);
                UploadMediaObject mediaObject = uploadQueue.poll();
                // Only items still at sendStatus 0 get a token request; a polled item with any
                // other status leaves the queue without one.
                if (mediaObject != null && mediaObject.sendStatus == 0) {
                    requestUploadToken(mediaObject);
                }
                // The poll re-posts itself even when the queue was empty, so a later enqueue is
                // picked up within a second.
                sendEmptyMessageDelayed(MSG_POLL_UPLOAD, 1000L);
            }
        }
    }

    /**
     * Result hook for downloadOriginImage: onSuccess2 receives the saved file's absolute path,
     * onFailure the request's error text.
     */
    private interface ChatEventListener {


        void onSuccess2(String filePath);

        void onFailure(String errorMsg);
    }
    /**
     * what-code used only by UploadQueueHandler, which runs on its own looper, so it cannot meet
     * ChatHandler's codes.
     */
    private static final int MSG_POLL_UPLOAD = 151;
    /**
     * Boolean intent extra that onCreate reads into isLegacyAndroid, letting a caller force or
     * skip the page mode that runs without the bound service.
     */
    public static final String EXTRA_TEMP_LOW_ANDROID = "TEMP_LOW_ANDROID";
    /**
     * ChatHandler code for the connection check; it re-posts itself every 50 to 200 ms until the
     * chat settles or the retry budget runs out.
     */
    private static final int MSG_CONNECT = 101;
    /** Stops the page-ready and connect-fail checks (ChatHandler's 114). */
    private static final int MSG_STOP_CHECKS = 114;
    /**
     * Shared limit for both MSG_CONNECT retry branches; reaching it resets connectRetryCount to 0
     * and shows a failure dialog instead of posting again.
     */
    private static final int MAX_RETRY_COUNT = 25;
    /**
     * ChatHandler code that asks the service to connect once the caller's config has been applied
     * and the service is bound.
     */
    private static final int MSG_RETRY_CONNECT = 102;
    /**
     * ChatHandler code that checks once a second, after a page connect request, whether a session
     * became active.
     */
    private static final int MSG_CONNECT_FAIL = 112;

    /**
     * Set when the WebView file chooser sheet opens and cleared in onActivityResult; on legacy
     * Android onStop skips the offline call while it is set, since leaving for a picker also stops
     * this screen.
     */
    private boolean choosingFile;
    /**
     * Spins the no-network refresh icon; created by startRefreshAnimation and cancelled by
     * stopRefreshAnimation.
     */
    private ObjectAnimator animator;
    private float animatorStart;
    /**
     * Local-broadcast receiver for new-message actions; its hooks turn SDK messages into page
     * calls on the main thread.
     */
    private NewMessageReceiver messageReceiver;
    /**
     * System connectivity receiver; onDestroy unregisters it and sets the field to null.
     */
    private NetworkChangeReceiver broadcastReceiver;
    /**
     * The caller's config from the launch intent; MSG_CHATPARAM hands it to ChatCore and then sets
     * the field to null.
     */
    private ChatParamConfig chatParamConfig;
    /**
     * True while chatParamConfig waits to be applied. MSG_RETRY_CONNECT keeps waiting while it is
     * set, so the first connect runs with the caller's config.
     */
    private boolean hasChatParam;
    /**
     * Set in onStop and checked in onStart, which tells a return from the background apart from
     * the first start.
     */
    private boolean isStopped;
    /**
     * ChatCore's executors: diskIO for database and file work, networkIO for downloads, mainThread
     * for UI updates from other threads.
     */
    private AppExecutors appExecutors;
    // 最后播放的语音链接
    private String lastPlayingUrl;
    private DownloadCompleteReceiver downloadCompleteReceiver;
    /**
     * Model of the preview being shown, rebuilt by each showPreviewImages call; the download
     * button falls back to it when the browser has no current ImageView.
     */
    private ImagesModel imagesModel;
    /**
     * 0-based index of the preview page on screen, first derived from the message's 1-based
     * current value and then kept in step by onPageSelected.
     */
    private int currentImageIndex;
    /**
     * Created lazily by getPathCache. It maps a content Uri string to the path of its cached copy,
     * so each Uri is copied into the cache at most once per activity instance.
     */
    private ArrayMap<String, String> urlMap;
    /**
     * Answer handed to the WebView file chooser by onFileChooserDismissed; null tells the page
     * nothing was chosen.
     */
    private Uri cameraImageUri;
    /**
     * Single-file chooser callback stored by openFileChooser until onFileChooserDismissed answers
     * it.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Receiver for the local video-download broadcast, unregistered in onDestroy.
     */
    private VideoDownloadReceiver downloadVideoReceiver;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected FrameLayout contentFrame;
    protected LinearLayout linearLayout;
    protected ImageView imageView;
    /**
     * Main-looper handler that runs the connect state machine and receives UI work posted from
     * bridge and broadcast threads.
     */
    private ChatHandler handler;
    private final String tag = "EChat_UI";
    /**
     * Defaults to true below API 21 and can be overridden by EXTRA_TEMP_LOW_ANDROID. In this mode
     * the page loads with URL parameters and no bound service, and the ChatHandler connect checks
     * return at once.
     */
    private boolean isLegacyAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    /**
     * AIDL proxy set in onServiceConnected and set to null in onServiceDisconnected; calls on it
     * sit in try/catch because it can be null and remote calls can throw.
     */
    private IEChatConnectService connectService = null;

    /**
     * Tracks voice playback through the play listener's start, stop and complete callbacks; onStop
     * reads it.
     */
    private boolean isPlayingVoice = false;
    /**
     * Set whenever a failure dialog is shown. While it is set, the success and visitor-operation
     * broadcasts close the dialogs and run the page check again.
     */
    private boolean chatFailed = false;

    /**
     * Recomputed by updateChatState from ChatCore's numeric status and also set by the
     * chat-success broadcast.
     */
    private boolean hasActiveSession = false;
    private boolean isDownloading = false;

    /**
     * WebView cache mode for initWebView. -1 is WebSettings.LOAD_DEFAULT; a page-ready timeout
     * switches it to LOAD_NO_CACHE for a later initWebView.
     */
    private int cacheMode = -1;
    /**
     * Last connectivity reading; updateTitleBar shows the no-network title while it is false,
     * before any status logic.
     */
    private boolean isNetworkAvailable = true;
    /**
     * Set by initChat. onCreate skips initChat while offline, so onDestroy unregisters the
     * subscription and unbinds only when this is set.
     */
    private boolean chatInitStarted = false;

    /**
     * Set by the H5 update callbacks; message 115 polls it and reloads the page only when
     * h5UpdateSucceeded is also set.
     */
    private boolean h5UpdateFinished = false;
    private boolean h5UpdateSucceeded = false;
    /**
     * One-shot flag from restartChat: the next non-legacy updateTitleBar shows the waiting title,
     * hides the close item and clears it.
     */
    private boolean isContinueChat = false;
    /**
     * Last status string from the page's chatStatus call, such as waiting, chatting or end-x-y;
     * the legacy title logic and the end-reason check read it.
     */
    private String chatStatus = "unKnown";
    /**
     * Staff name from the page's chatStaffInfo call; the legacy title logic shows it, falling back
     * to a localized label.
     */
    private String staffNickName = null;
    /**
     * Read by onPrepareOptionsMenu to show or hide the close item.
     */
    private boolean isOptionsMenuShown = true;
    /**
     * Blocks a second uploadMedia request while a picker is open. Results, denials and compression
     * outcomes set it back to false; volatile because the bridge thread reads it.
     */
    private volatile boolean isActive = false;
    private UploadQueueHandler uploadHandler = null;
    /**
     * Concurrent queue because scheduleUpload offers on the main or a disk thread while
     * UploadQueueHandler polls on its own thread.
     */
    private Queue<UploadMediaObject> uploadQueue = new ConcurrentLinkedQueue<>();
    /**
     * Registered with EChatMessageSubscription in initChatWithService and unregistered in
     * onDestroy. Each message goes to the host's chat UI callback, when one is set, together with
     * this activity.
     */
    private EChatMessageSubscription.OnSubscribeCallback subscribeCallback = new EChatMessageSubscription.OnSubscribeCallback() {

        @Override
        public void onMessage(EChatMessageSubscription.Message message) {
            if (EChatMessageSubscription.getInstance().getChatUICallback() != null) {
                EChatMessageSubscription.getInstance().getChatUICallback()
                        .onMessage(EChatChatActivity.this, message);
            }
        }

    };
    /**
     * True while a picker opened from the WebView file chooser sheet is pending. It routes
     * compression and media results to the chooser callbacks instead of the chat, and stops the
     * sheet's dismiss listener from answering early.
     */
    boolean isMapAvailable = false;
    /**
     * Set on the WebView only in initLowVersionChat. It saves WebView downloads to the public
     * Downloads folder, asking for storage permission first and showing the settings dialog on
     * denial.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, String userAgent, final String contentDisposition,
                                    final String mimeType, long contentLength) {
            if (hasStoragePermission()) {
                downloadToDownloads(url, contentDisposition, mimeType);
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
                                downloadToDownloads(url, contentDisposition, mimeType);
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
    /**
     * Ids of DCIM downloads queued by downloadToDcim; DownloadCompleteReceiver shows a toast for
     * each and removes it.
     */
    private ArrayList<Long> downloadIds = new ArrayList<>();

    /** What EChatSDK.openEChatActivity calls: the chat, on the host's config. */
    public static void startChat(Context context, ChatParamConfig config) {
        start(context, config);
    }

    /**
     * Starts the chat screen without a route change.
     */
    public static void start(Context context, ChatParamConfig config) {
        start(context, config, false);
    }

    /**
     * Builds the launch intent: the config goes in activity_extra_chatparam only when non-null,
     * and changeRoute becomes activity_extra_changeroute, which initChatWithService passes to
     * ChatCore.setLoading.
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

    /**
     * Stores the flag and invalidates the menu so onPrepareOptionsMenu applies it to the close
     * item.
     */
    private void setOptionsMenuVisible(boolean visible) {
        isOptionsMenuShown = visible;
        this.invalidateOptionsMenu();
    }

    /**
     * Reads staffNickName from the page's JSON and refreshes the title. A payload that fails to
     * parse or lacks the key throws inside the try and leaves the name and title unchanged.
     */
    private void updateStaffNickName(String json) {
        try {
            staffNickName = new JSONObject(json).getString("staffNickName");
            updateTitleBar();
        } catch (Exception e) {
        }
    }

    /**
     * Picks the title text and the close item's visibility. Being offline wins. Legacy mode
     * decides from the page's chatStatus string. Otherwise ChatCore's numeric status decides,
     * after two special cases: a last chat that ended unviewed, and a restart in progress.
     */
    private void updateTitleBar() {
        if (!isNetworkAvailable) {
            setTitleText(I18nUtils.getInstance(this).getString("noNetWork"));
        } else if (isLegacyAndroid) {
            if (chatStatus.equals("unKnown")) {
                // A title of three spaces leaves the bar visually empty while the status is still
                // unknown.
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
            // When the last chat ended without being viewed, the stored staff name is shown; the
            // close item is hidden only while ChatCore's unread status is 1.
            if (ChatCore.isLastEndChatNoView()) {
                LogUtils.iTag("EChat_UI", "updateTitleBar isEndChatNoView");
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

    /**
     * All preference reads in this class use the EChatSP file.
     */
    private SPUtils getSpUtils() {
        return SPUtils.getInstance("EChatSP");
    }

    /**
     * Asks the service to reset; a null connectService or a remote error is only logged.
     */
    private void disconnectService() {
        try {
            connectService.reset();
        } catch (Exception e) {
            LogUtils.eTag("EChat_UI", e);
        }
    }

    /**
     * Registers the three receivers that onDestroy unregisters: new messages and video downloads
     * on LocalBroadcastManager, connectivity changes with the system.
     */
    private void registerReceivers() {
        messageReceiver = new NewMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.landaria.echatsdk.action.new_msg_received");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);

        broadcastReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(broadcastReceiver, filter);

        downloadVideoReceiver = new VideoDownloadReceiver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(downloadVideoReceiver, new IntentFilter("com.echat.chat.action.DOWNLOAD_VIDEO"));

    }

    /**
     * Bridge calls arrive off the main thread, so finish is posted to the main handler.
     */
    private void finishOnUiThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EChatChatActivity.this.finish();
            }
        });
    }

    /**
     * Answers the page's getVisitorId call: builds the visitor identity JSON and runs the JS
     * function the page named with it. An empty function name does nothing.
     */
    private void callJsFunction(final String functionName) {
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

            // visEvt precedence: this activity's launch config, then ChatCore's config, then
            // ChatCore's own visEvt. The first non-null wins; if all are null, no visEvt key is
            // added.
            VisEvt returnVisEvt = null;
            if (chatParamConfig != null && chatParamConfig.getVisEvt() != null) {
                returnVisEvt = chatParamConfig.getVisEvt();
            } else if (ChatCore.getInstance().getChatParamConfig().getVisEvt() != null) {
                returnVisEvt = ChatCore.getInstance().getChatParamConfig().getVisEvt();
            } else if (ChatCore.getInstance().getVisEvt() != null) {
                returnVisEvt = ChatCore.getInstance().getVisEvt();
            }
            if (returnVisEvt != null) {
                // Converting the bean to JSON text and back nests it as a JSONObject rather than
                // as a quoted string.
                JSONObject returnVisEvtJson = JsonUtil.fromJson(JsonUtil.toJSON(returnVisEvt));
                LogUtils.iTag("EChat_UI", "returnVisitorId:" + (returnVisEvtJson != null ? returnVisEvtJson.toString() : null));
                json.putOpt("visEvt", returnVisEvtJson);
            }
        } catch (JSONException e) {
        }
        // Built on the bridge thread, but the JS function is run from the main thread.
        ChatCore.getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                exceJSFunction(functionName, json.toString());
            }
        });
    }

    /**
     * Called for the page's destoryView; finishing is posted to the main thread.
     */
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
        // A null message, which the bridge passes when parsing fails, is ignored.
        if (voiceMessage == null) return;
        final int recordTime = voiceMessage.record_time;
        final String type = voiceMessage.type;
        // Prefers the local file while it still exists, else the remote url; a deleted local
        // recording therefore plays from its uploaded url.
        final String filePath = !TextUtils.isEmpty(voiceMessage.localFile) && new File(voiceMessage.localFile).exists() ? voiceMessage.localFile : voiceMessage.url;
        // The recording and playback managers are driven from the main thread, so every action is
        // posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case "init":
                        // init checks permissions and the microphone, prepares the recorder and
                        // reports the outcome to the page through sendVoiceInit.
                        startVoiceRecording(recordTime);
                        break;
                    case "startrecord":
                        // startrecord does nothing without all three permissions; init is the step
                        // that asks for them.
                        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AudioRecordManager recordManager = AudioRecordManager.getInstance(EChatChatActivity.this);
                            recordManager.startRecord();
                        }
                        break;
                    case "willcancelrecord":
                        AudioRecordManager recordManager = AudioRecordManager.getInstance(EChatChatActivity.this);
                        recordManager.willCancelRecord();
                        break;
                    case "continuerecord":
                        AudioRecordManager recordManager1 = AudioRecordManager.getInstance(EChatChatActivity.this);
                        recordManager1.continueRecord();
                        break;
                    case "stoprecord":
                        // stoprecord stops and destroys the recorder; the finished file reaches
                        // the onRecordFinish listener set in startVoiceRecording.
                        AudioRecordManager recordManager2 = AudioRecordManager.getInstance(EChatChatActivity.this);
                        recordManager2.stopRecord();
                        recordManager2.destroyRecord();
                        break;
                    case "play":
                        // With neither a local file nor a url there is nothing to play, so the
                        // runnable ends.
                        if (TextUtils.isEmpty(filePath)) {
                            return;
                        }
                        // A path equal to the one recorded by the listener's onStart callback calls stopPlay()
                        // instead of passing the Uri again.
                        if (filePath.equals(lastPlayingUrl)) {
                            AudioPlayManager.getInstance().stopPlay();
                        } else {
                            Uri parse = Uri.parse(filePath);
                            AudioPlayManager.getInstance().startPlay(EChatChatActivity.this, parse, new IAudioPlayListener() {
                                @Override
                                public void onStart(Uri voiceUri) {
                                    lastPlayingUrl = filePath;
                                    isPlayingVoice = true;
                                }

                                @Override
                                public void onStop(Uri voiceUri) {
                                    // The onStop and onComplete callbacks clear the remembered path, so a later
                                    // "play" of the same file takes the Uri branch again.
                                    lastPlayingUrl = "";
                                    isPlayingVoice = false;
                                }

                                @Override
                                public void onComplete(Uri voiceUri) {
                                    lastPlayingUrl = "";
                                    isPlayingVoice = false;
                                }
                            });
                        }
                        break;
                    case "stopplay":
                        AudioPlayManager.getInstance().stopPlay();
                        break;
                }
            }
        });
    }

    /**
     * Handles the page's connect actions from the bridge. Each shows a progress dialog with its
     * own text and starts MSG_CONNECT_FAIL checks one second later, which close the dialog once a
     * session is active or show the load-fail dialog after six passes.
     */
    @Override
    public void handleDialogAction(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("restartChat".equals(action)) {
                    LogUtils.wTag("EChat_UI", "handleDialog restartChat dismissProgressDialog");
                    // Clears chatFailed, so later success broadcasts no longer re-run the page
                    // check for this restart.
                    chatFailed = false;
                    // The current dialog is dismissed before the new text is shown.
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

    /**
     * Reached from the page's removeLoading call.
     */
    @Override
    public void handleProgressAction(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only "stop" is handled. The dialog is dismissed directly and
                // MSG_STOP_CHECKS is also queued.
                if ("stop".equals(action)) {
                    LogUtils.wTag("EChat_UI", "handleProgressDialog dismissProgressDialog");
                    dismissProgressDialog();
                    handler.sendEmptyMessage(MSG_STOP_CHECKS);
                }
            }
        });
    }

    /**
     * Opens a place picker for the page's map request; the chosen MapPoi returns through
     * onActivityResult and is sent to the page as a location call.
     */
    @Override
    public void openLocationMap() {
        // An app-supplied map loader takes precedence over the built-in map. Both use request code
        // REQUEST_CODE_FROM_MAP_LOCATION, so results arrive under the same code.
        if (EChatSDK.getInstance().getMapLoader() != null) {
            // The bridge call arrives off the main thread, so the host loader is invoked on it.
            appExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        EChatSDK.getInstance().getMapLoader().openMap(EChatChatActivity.this, EChatConstants.REQUEST_CODE_FROM_MAP_LOCATION);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                }
            });
        } else if (ChatCore.getInstance().isAmapAvailable()) {
            // The built-in map activity starts only after storage, phone and location permission
            // groups are granted; denial opens the app settings dialog.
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
                            startActivityForResult(new Intent(EChatChatActivity.this, GaodeMapActivity.class), EChatConstants.REQUEST_CODE_FROM_MAP_LOCATION);
                        }

                        @Override
                        public void onDenied() {
                            DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                        }
                    })
                    .request();
        } else {
            // With neither a host loader nor the built-in map available, the request is only
            // logged and the page gets no answer.
            LogUtils.wTag("EChat_UI", "No Gaode Map library");
        }
    }
    /**
     * One of the public MEDIA_TYPE_* codes: TEXT 1, IMAGE 2, VIDEO 3, VOICE 4, FILE 5.
     */
    public static final int MEDIA_TYPE_FILE = 5;

    /**
     * Makes a second preview request return while one is being built; volatile because it is set
     * on a disk thread and read on the bridge thread.
     */
    private volatile boolean isPreviewing;

    /**
     * Builds the image-browser model on a disk thread, then shows the browser on the main thread.
     * current in the message is 1-based. Each image opens from an existing local file when one is
     * known, otherwise from its small url.
     */
    @Override
    public void showPreviewImages(PreViewImageMesage preImageMessage) {


        // A null, url-less or empty message is ignored; null comes from a failed parse in the
        // bridge.
        if (preImageMessage == null || preImageMessage.urls == null || preImageMessage.urls.size() == 0) {
            return;
        }

        LogUtils.wTag("EChat_UI", "handlePreviewImgMsg:" + JsonUtil.toJSON(preImageMessage));

        if (isPreviewing) {
            return;
        }

        int current = preImageMessage.current;

        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {

                isPreviewing = true;

                imagesModel=null;

                ImagesModel imgsModel = new ImagesModel();
                ArrayList<ImagesModel.ImageBean> list = new ArrayList<>();

                for (int index = 0; index < preImageMessage.urls.size(); index++) {
                    PreViewImageMesage.ImageUrls imgs = preImageMessage.urls.get(index);
                    ImagesModel.ImageBean image = new ImagesModel.ImageBean();
                    image.setClienFileId(imgs.clientFileId);
                    image.setIdentityKey(imgs.identityKey);
                    image.setSmallUrl(imgs.smallImg);
                    image.setBigUrl(imgs.sourceImg);
                    image.setFileName(imgs.fileName);

                    // A localFile that still exists is shown directly and marked as the original;
                    // otherwise resolveImageUrl checks the download records.
                    if(!TextUtils.isEmpty(imgs.localFile)){
                       File localFile=new File(imgs.localFile);
                        if(localFile.exists()){
                            image.setOriginImage(true);
                            image.setCurrentUrl(imgs.localFile);
                        }else{
                            resolveImageUrl(imgs, image);
                        }
                    }else{
                        resolveImageUrl(imgs, image);
                    }

                    list.add(image);



                }
                imgsModel.setImageList(list);


                // Published only after the list is complete.
                imagesModel = imgsModel;


                // current 3 gives index 2; current 0 or a negative value gives 0.
                currentImageIndex = (current - 1) >= 0 ? current - 1 : 0;


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The 1-based value is passed on; showImageBrowser subtracts one again.
                        showImageBrowser(current, imgsModel);
                        // Cleared only after the browser has opened, on the main thread.
                        isPreviewing = false;
                    }
                });

            }
        });

    }

    /**
     * Looks up a downloaded original by clientFileId and identityKey. If the first record's file
     * still exists, it becomes the shown image and counts as original. Otherwise the small image
     * url is shown and the view-original button stays available.
     */
    private void resolveImageUrl(PreViewImageMesage.ImageUrls imgs, ImagesModel.ImageBean image) {
        List<FilesData> dbFilesData = ChatCore.getInstance().getFilesDataRepository().getFilesDataBySync(null, imgs.clientFileId
                , imgs.identityKey, null, null);
        if (!dbFilesData.isEmpty()) {
            File file=new File(dbFilesData.get(0).getFilePath());
            if(file.exists()){
                image.setCurrentUrl(dbFilesData.get(0).getFilePath());
                image.setOriginImage(true);
            }else{
                image.setCurrentUrl(imgs.smallImg);
            }
        } else {
            image.setCurrentUrl(imgs.smallImg);
        }
    }

    /**
     * Inflates the overlay (close, view original, download), wires its clicks and opens the
     * browser at currentIndex − 1, clamped to 0. The view-original button is hidden for images
     * already showing their original and is re-evaluated on every page change.
     */
    private void showImageBrowser(int currentIndex, ImagesModel imgsModel) {




        final View layoutView = LayoutInflater.from(EChatChatActivity.this).inflate(R.layout.echat_layout_image_custom_view, null);


        final ImageView ivClose = (ImageView) layoutView.findViewById(R.id.iv_close);
        final LinearLayout btnLookPic = (LinearLayout) layoutView.findViewById(R.id.btn_look_pic);
        final TextView tvLookPic = (TextView) layoutView.findViewById(R.id.tv_look_pic);
        final ImageView ivDownload = (ImageView) layoutView.findViewById(R.id.iv_download);


        tvLookPic.setText(I18nUtils.getInstance(EChatChatActivity.this).getString("full_image"));


        ArrayList<ImagesModel.ImageBean> imageList = imgsModel.getImageList();
        int index = currentIndex - 1;

        ImagesModel.ImageBean image = imageList.get((index >= 0 ? index : 0));

        // Sets the button state for the opening page; later pages are handled by onPageSelected.
        if (image.isOriginImage()) {
            appExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    btnLookPic.setVisibility(View.GONE);
                    tvLookPic.setVisibility(View.GONE);
                }
            });
        }


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageBrowser.finishImageBrowser();
            }
        });


        btnLookPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Position and model are read on the main thread before the disk task, so a page
                // change during the lookup does not change which image is loaded.
                final int currentPosition = ImageBrowser.getCurrentPosition();
                final ImagesModel activityImageList = ImageBrowser.getActivityImageList();
                appExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        ImagesModel.ImageBean bean = activityImageList.getImageList().get(currentPosition);

                        // Without a source url there is nothing to download, so the case is only
                        // logged.
                        if (TextUtils.isEmpty(bean.getBigUrl())) {
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.eTag("EChat_UI", "no sourceImage BUG");
                                }
                            });
                        } else {

                            List<FilesData> filesDataBySync = ChatCore.getInstance().getFilesDataRepository().getFilesDataBySync(null, bean.getClienFileId(), bean.getIdentityKey(), null, null);


                            // A recorded original whose file still exists is swapped in directly;
                            // a missing record or a missing file starts a download.
                            if (filesDataBySync != null && filesDataBySync.size() > 0) {
                                String path = filesDataBySync.get(0).getFilePath();
                                File file=new File(path);
                                if(file.exists()){
                                    appExecutors.mainThread().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageBrowser.updateShowImageUrl(currentPosition, path);
                                            btnLookPic.setVisibility(View.GONE);
                                            tvLookPic.setVisibility(View.GONE);
                                        }
                                    });
                                }else{
                                    downloadOriginImage(bean, currentPosition, tvLookPic, btnLookPic, null);
                                }

                            } else {
                                downloadOriginImage(bean, currentPosition, tvLookPic, btnLookPic, null);
                            }
                        }
                    }
                });


            }
        });


        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Saving the bitmap already on screen avoids a second download whenever the
                    // browser has a current view.
                    ImageView currentImageView = ImageBrowser.getCurrentImageView();
                    if (currentImageView != null) {
                        saveImageView(currentImageView);
                    } else {
                        // Without a view, the image comes from imagesModel at currentImageIndex:
                        // an original is copied as a file, otherwise a recorded download is
                        // copied, and only when there is no record is the original downloaded,
                        // with a toast on completion.
                        ImagesModel.ImageBean image = imagesModel.getImageList().get(currentImageIndex);
                        if (image != null && image.isOriginImage()) {
                            saveImageFile(image.getCurrentUrl());
                        } else {
                            appExecutors.diskIO().execute(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        List<FilesData> filesDataBySync = ChatCore.getInstance().getFilesDataRepository().getFilesDataBySync(null, image.getClienFileId(), image.getIdentityKey(), null, null);
                                        if (filesDataBySync != null && filesDataBySync.size() > 0) {
                                            String filePath = filesDataBySync.get(0).getFilePath();
                                            saveImageFile(filePath);
                                        }else{
                                            downloadOriginImage(image, currentImageIndex, tvLookPic, btnLookPic, new ChatEventListener() {
                                                @Override
                                                public void onSuccess2(String filePath) {
                                                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                                                }

                                                @Override
                                                public void onFailure(String errorMsg) {
                                                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveFail"));
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        LogUtils.eTag("EChat_UI", e);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    LogUtils.eTag("EChat_UI", e);
                }
            }
        });


        // Portrait-only browser shown over the WebView, with its page indicator hidden and the
        // inflated overlay as its shade view.
        ImageBrowser.with(this)
                .setIndicatorHide(true)
                .setCustomShadeView(layoutView)//自定义阴影部分
                .setCurrentPosition(index < 0 ? 0 : index)//设置打开图片位置
                .setImageEngine(new EChatEngine())//加载图片方式
                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {


                        // Kept in step with the browser so the download button's fallback reads
                        // the matching model entry.
                        currentImageIndex = position;


                        ArrayList<ImagesModel.ImageBean> imageList = ImageBrowser.getActivityImageList().getImageList();
                        ImagesModel.ImageBean image = imageList.get(position);
                        if (image.isOriginImage()) {
                            btnLookPic.setVisibility(View.GONE);
                            tvLookPic.setVisibility(View.GONE);
                        } else {
                            btnLookPic.setVisibility(View.VISIBLE);
                            tvLookPic.setVisibility(View.VISIBLE);
                            tvLookPic.setText(I18nUtils.getInstance(EChatChatActivity.this).getString("full_image"));
                        }

                    }
                })
                .setImagesModel(imgsModel)//设置图片列表
                .show(getWebView());
    }


    /**
     * Requests the storage group with the shared rationale dialog; the caller's callback decides
     * what happens on grant or denial.
     */
    private void requestStoragePermission(PermissionUtils.SimpleCallback callback) {
        PermissionUtils.permission("android.permission-group.STORAGE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                    }
                }).callback(callback).request();
    }


    /**
     * Saves the bitmap shown in the browser to the gallery. Without storage permission it asks
     * and, on grant, calls itself again. Glide's drawable and a plain BitmapDrawable are
     * unwrapped; for any other drawable the cast throws and is only logged.
     */
    private void saveImageView(final ImageView target) {

        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            target.buildDrawingCache(true);
            target.buildDrawingCache();

            Bitmap bmp = null;
            Drawable drawable = target.getDrawable();
            boolean success;

            if (drawable instanceof GlideBitmapDrawable) {
                bmp = ((GlideBitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    bmp = ((BitmapDrawable) drawable).getBitmap();
                } catch (Exception e) {
                    LogUtils.eTag("EChat_UI", e);
                }
            }

            // Before API 21 the bitmap is written to an app folder and then copied into the public
            // Pictures folder; from API 21 it is written to a MediaStore Uri under an EChat
            // folder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                String localPicturesPath = PathUtils.getExternalAppPicturesPath();

                if (TextUtils.isEmpty(localPicturesPath)) {
                    localPicturesPath = PathUtils.getExternalAppPicturesPath();
                } else {
                    localPicturesPath = PathUtils.getInternalAppFilesPath() + File.separator + "Images";
                }

                if (TextUtils.isEmpty(localPicturesPath)) {
                    //fix is sdn not attach
                    localPicturesPath = PathUtils.getExternalPicturesPath() + File.separator + "EChat";
                }

                // The file is named from the current time in milliseconds, so two saves in
                // different milliseconds get different names.
                String filePath = localPicturesPath + File.separator + "Picture_" + System.currentTimeMillis() + ".jpg";

                success = ImageUtils.save(bmp, filePath, Bitmap.CompressFormat.JPEG);

                if (success) {
                    success = FileUtils.copyFile(filePath, PathUtils.getExternalPicturesPath() + File.separator + "Picture_" + System.currentTimeMillis() + ".jpg");
                }
            } else {

                Uri uri = EChatUtils.makeImageFileUri(getBaseContext(), "EChat", "Picture_" + System.currentTimeMillis() + ".jpg");
                success = EChatUtils.saveBitmapToUri(getBaseContext(), bmp, uri);
            }

            // Drawing cache is switched off again once the bitmap has been taken.
            target.buildDrawingCache(false);

            // The toast reports the last step's result, the copy before API 21 and the Uri write
            // after.
            if (success) {
                ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this).getString("saveSuccess"));
            } else {
                ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this).getString("saveFail"));
            }
        } else {
            requestStoragePermission(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    saveImageView(target);
                }

                @Override
                public void onDenied() {
                    DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                }
            });
        }
    }


    /**
     * Copies an image file into the gallery on a disk thread, with the same permission handling
     * and API split as saveImageView; the toast reports the copy result.
     */
    private void saveImageFile(final String filePath) {
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            appExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        String path = PathUtils.getExternalPicturesPath() + File.separator + System.currentTimeMillis() + ".jpg";
                        success = FileUtils.copyFile(filePath, path);
                    } else {
                        Uri uri = EChatUtils.makeImageFileUri(getBaseContext(), "EChat", "Picture_" + System.currentTimeMillis() + ".jpg");
                        success = EChatUtils.saveFileToUri(EChatChatActivity.this, filePath, uri);
                    }

                    if (success) {
                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                    } else {
                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveFail"));
                    }
                }
            });

        } else {
            requestStoragePermission(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    saveImageFile(filePath);

                }

                @Override
                public void onDenied() {
                    DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                }
            });
        }
    }

    /**
     * Downloads an image's original into app storage, records it in the files repository so later
     * previews and the view-original button find it, and swaps it into the browser page at
     * position. Progress shows on tvLookPic; evtListener, when given, hears success or failure.
     */
    private void downloadOriginImage(final ImagesModel.ImageBean image, final int position, final TextView tvLookPic, final LinearLayout btnLookPic, final ChatEventListener evtListener) {

        String localPicturesPath = PathUtils.getExternalAppPicturesPath();

        if (TextUtils.isEmpty(localPicturesPath)) {
            localPicturesPath = PathUtils.getExternalAppPicturesPath();
        } else {
            localPicturesPath = PathUtils.getInternalAppFilesPath() + File.separator + "Images";
        }

        if (TextUtils.isEmpty(localPicturesPath)) {
            //fix is sdn not attach
            localPicturesPath = PathUtils.getExternalPicturesPath() + File.separator + "EChat";
        }


        String downLoadPath = localPicturesPath;

        // The saved name is an MD5 of the source url when the image has no file name, else the
        // name produced by EChatPrivacyUtils.handleFileNameToMD5FileName for that file name.
        String fileNameWithSuffix = "";
        String fileName = image.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileNameWithSuffix = EncryptUtils.encryptMD5ToString(image.getBigUrl());
        } else {
            fileNameWithSuffix = EChatPrivacyUtils.handleFileNameToMD5FileName(image.getFileName());
        }


        RequestUtils.getInstance(this).downLoadFile(image.getBigUrl(), fileNameWithSuffix, downLoadPath,
                new RequestUtils.ReqProgressCallBack() {

                    // Per-download throttle: the progress text changes at most once per second.
                    long lastProgressTime = System.currentTimeMillis();

                    @Override
                    public void onReqSuccess(Object result) {
                        File file = (File) result;
                        saveDownloadedFile(file);
                    }

                    @Override
                    public void onProgress(long total, long current) {
                        // An unknown total (0 or below) shows a loading text instead of a
                        // percentage.
                        if (total <= 0) {


                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    tvLookPic.setText("正在加载");

                                }
                            });
                        } else {
                            long now = System.currentTimeMillis();
                            if (now - lastProgressTime > 1000) {

                                // For example, 300 of 1200 bytes is 25.0, shown as 25%.
                                final float progress = (float) current / (float) total * 100;

                                LogUtils.wTag("download image progress: " + progress);

                                appExecutors.mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvLookPic.setText((int) progress + "%");
                                    }
                                });

                                lastProgressTime = now;
                            }

                        }

                    }

                    // The record links clientFileId and identityKey to the saved file, which
                    // resolveImageUrl and the view-original button look up later.
                    public void saveDownloadedFile(final File file) {
                        FilesData filesData = new FilesData();
                        filesData.setClientFileId(image.getClienFileId());
                        filesData.setIdentityKey(image.getIdentityKey());
                        filesData.setFilePath(file.getAbsolutePath());
                        filesData.setUrlPath(image.getBigUrl());

                        ChatCore.getInstance().getFilesDataRepository().save(filesData, null);
                        if (evtListener != null) {
                            evtListener.onSuccess2(file.getAbsolutePath());
                        }

                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                ImageBrowser.updateShowImageUrl(position, file.getAbsolutePath());
                                btnLookPic.setVisibility(View.GONE);
                                tvLookPic.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        if (evtListener != null) {
                            evtListener.onFailure(errorMsg);
                        }

                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the text reverts to the view-original label so the
                                // button can be tapped again.
                                tvLookPic.setText("查看原图");
                            }
                        });
                    }
                });

    }


    /**
     * Chooses a source for the page's video request: a local path that still exists (content Uri
     * or file), else the remote url with fileName as cover and downloadUrl as source, else the
     * stored message for clientFileId. A local path that no longer exists shows playVideoError.
     */
    @Override
    public void playVideo(final VideoMessage video) {
        if (video == null) {
            return;
        }

        // A null title becomes empty so the players always get a string.
        if (TextUtils.isEmpty(video.title)) {
            video.title = "";
        }

        if (!TextUtils.isEmpty(video.localVideoPath)) {
            if (EChatUtils.isContent(video.localVideoPath)) {
                Uri uri = Uri.parse(video.localVideoPath);
                if (EChatUtils.queryUriFilexists(getBaseContext(), uri)) {
                    playVideo(video.localVideoPath, video.title, null, null);
                } else {
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                }
            } else {
                File localFile = new File(video.localVideoPath);

                if (localFile.exists()) {
                    playVideo(video.localVideoPath, video.title, null, null);
                } else {
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                }
            }
        } else if (!TextUtils.isEmpty(video.url)) {
            playVideo(video.url, video.title, video.fileName, video.downloadUrl);
        } else {
            // Without a local path or url, the stored messages for clientFileId are read on a disk
            // thread; each match plays its local path if the file or content Uri still exists,
            // else its remote path.
            appExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {

                    List<WebSocketMessage> webSocketMessages = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(video.clientFileId);

                    for (WebSocketMessage msg : webSocketMessages) {
                        LocalMsg localMsg = JsonUtil.toBean(msg.getData(), VideoLocalMsg.class);
                        // The query is by clientFileId, but the id is compared again on the parsed
                        // message before it is used.
                        if (localMsg.getClientFileId().equals(video.clientFileId)) {

                            VideoLocalMsg msgTemp = (VideoLocalMsg) localMsg;
                            if (!TextUtils.isEmpty(msgTemp.localVideoPath)) {
                                if (!new File(msgTemp.localVideoPath).exists()) {
                                    if (EChatUtils.isContent(msgTemp.localVideoPath)) {
                                        Uri uri = Uri.parse(msgTemp.localVideoPath);
                                        if (!EChatUtils.queryUriFilexists(getBaseContext(), uri)) {
                                            ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                                            return;
                                        }
                                    } else {
                                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                                        return;
                                    }
                                }
                                playVideo(msgTemp.localVideoPath, video.title, null, null);
                            } else if (!TextUtils.isEmpty(msgTemp.remoteVideoPath)) {
                                playVideo(msgTemp.remoteVideoPath, video.title, null, null);
                            } else {
                                LogUtils.eTag("EChat_UI", I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                                ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                            }
                        }
                    }
                }
            });
        }
    }

    public static final int MEDIA_TYPE_IMAGE = 2;

    /**
     * Last status code passed to handleStatusCode.
     */
    private int pendingState;

    /**
     * Plays on the main thread. A host player loader takes over when set. Otherwise JZVideoPlayer
     * plays full screen, on ijkplayer when its classes load and on the system media player
     * otherwise. An empty url shows playVideoFail.
     */
    private void playVideo(final String url, final String title, final String cover, final String sourceUrl) {
        appExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this.getBaseContext())
                            .getString("playVideoFail"));
                    return;
                }
                if (EChatSDK.getInstance().getPlayerLoader() != null) {
                    try {
                        EChatSDK.getInstance().getPlayerLoader().playerVideo(EChatChatActivity.this, title, url, cover, sourceUrl);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                } else {
                    LogUtils.iTag("EChat_UI", "playVideo: url:" + url + ",title:" + title);
                    JZVideoPlayer.setMediaInterface(new JZCustomMediaSystem());
                    // Stays false when constructing IjkMediaPlayer throws NoClassDefFoundError, as
                    // happens when the ijkplayer library is not packaged; the system media
                    // interface set above then remains in use.
                    boolean ijkAvailable = false;
                    try {
                        // 检查 ijkplayer 是否可用
                        new IjkMediaPlayer().getClass();
                        JZVideoPlayer.setMediaInterface(new JZMediaIjkplayer());
                        ijkAvailable = true;
                    } catch (NoClassDefFoundError e) {
                    }
                    try {
                        JZDataSource source;
                        // A content Uri is opened as a file descriptor for ijkplayer; the system
                        // interface receives the Uri string instead.
                        if (EChatUtils.isContent(url)) {
                            if (ijkAvailable) {
                                FileDescriptor fileDescriptor = EChatUtils.getUri2Fd(EChatChatActivity.this.getBaseContext(),
                                        Uri.parse(url));
                                source = new JZDataSource(fileDescriptor);
                            } else {
                                source = new JZDataSource(url);
                            }
                        } else {
                            source = new JZDataSource(url);
                            // With a cover, objects carries [cover, sourceUrl or url] for
                            // CustomVideoPlayerStandard; a null sourceUrl makes the play url the
                            // second entry.
                            if (!TextUtils.isEmpty(cover)) {
                                String objectUrl = sourceUrl == null ? url : sourceUrl;
                                source.objects = new Object[]{cover, objectUrl};
                            }
                        }
                        JZVideoPlayerStandard.startFullscreen(EChatChatActivity.this, CustomVideoPlayerStandard.class,
                                source);
                    } catch (Throwable e) {
                        LogUtils.eTag("EChat_UI", e);
                        ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this.getBaseContext())
                                .getString("playVideoFail"));
                    }
                }
            }
        });
    }

    /**
     * Only types short and long show a toast; any other type is ignored, as is a null message from
     * a failed parse.
     */
    @Override
    public void showToast(ToastMessage message) {
        if (message == null) {
            return;
        }
        switch (message.type) {
            case "short":
                ToastUtils.showShortSafe(message.message);
                break;
            case "long":
                ToastUtils.showLongSafe(message.message);
                break;
        }
    }

    /**
     * Reads the network type on the bridge thread and returns its enum name to the page as a
     * getNetworkType call.
     */
    @Override
    public void requestNetworkType() {
        final NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadJSFun(EchatMessage.of("getNetworkType", networkType.name()).toJSONString());
            }
        });
    }

    /**
     * Shows a page-requested alert, confirm or prompt and reports the choice back as a dialog call
     * carrying DialogMessageCallBack. buttonLabels[1] (and the single alert button) reports code
     * 0, buttonLabels[0] of confirm and prompt reports code 1. Only prompt's code-1 answer carries
     * the typed text. Any other type shows a plain, cancelable dialog with no callback.
     */
    @Override
    public void showMessageDialog(DialogMessage message) {
        if (message == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Concatenating with an empty string turns a null message into the text null instead of
        // throwing.
        builder.setTitle(message.title).setMessage("" + message.message);
        switch (message.type) {
            case "alert":
                builder.setCancelable(false);
                // An alert without labels gets a single localized ok button.
                if (message.buttonLabels == null) {
                    message.buttonLabels = new String[]{I18nUtils.getInstance(this).getString("ok")};
                }
                builder.setPositiveButton(message.buttonLabels[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LogUtils.iTag("EChat_UI", which);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadJSFun(EchatMessage.of("dialog",
                                        new DialogMessageCallBack(0, null).toJSONString()).toJSONString());
                            }
                        });
                    }
                });
                break;
            case "confirm":
                builder.setCancelable(false);
                // Fewer than two labels are replaced by ok and cancel, so ok (labels[0]) reports
                // code 1 and cancel (labels[1]) reports code 0.
                if (message.buttonLabels == null || message.buttonLabels.length < 2) {
                    message.buttonLabels = new String[]{I18nUtils.getInstance(this).getString("ok"),
                            I18nUtils.getInstance(this).getString("cancel")};
                }
                builder.setNegativeButton(message.buttonLabels[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadJSFun(EchatMessage.of("dialog",
                                        new DialogMessageCallBack(1, null).toJSONString()).toJSONString());
                            }
                        });
                    }
                }).setPositiveButton(message.buttonLabels[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadJSFun(EchatMessage.of("dialog",
                                        new DialogMessageCallBack(0, null).toJSONString()).toJSONString());
                            }
                        });
                    }
                });
                break;
            case "prompt":
                builder.setCancelable(false);
                if (message.buttonLabels == null || message.buttonLabels.length < 2) {
                    message.buttonLabels = new String[]{I18nUtils.getInstance(this).getString("ok"),
                            I18nUtils.getInstance(this).getString("cancel")};
                }
                // The typed text is read when the button is tapped, not when the dialog is built.
                final EditText input = new EditText(this);
                builder.setView(input)
                        .setNegativeButton(message.buttonLabels[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadJSFun(EchatMessage.of("dialog",
                                        new DialogMessageCallBack(1, input.getText().toString()).toJSONString())
                                        .toJSONString());
                            }
                        });
                    }
                }).setPositiveButton(message.buttonLabels[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadJSFun(EchatMessage.of("dialog",
                                        new DialogMessageCallBack(0, null).toJSONString()).toJSONString());
                            }
                        });
                    }
                });
                break;
        }
        builder.show();
    }

    /**
     * Maps the codes sent by the bridge's uploadMedia call: 20001 (camera) and 20003 (record) both
     * open openCamera2, 20002 (gallery) opens openGalleryPicker. Any other code is only stored in
     * pendingState.
     */
    @Override
    public void handleStatusCode(int code) {
        this.pendingState = code;
        if (code == 20001) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openCamera2();
                }
            });
        } else if (code == 20002) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openGalleryPicker();
                }
            });
        } else if(code == 20003) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openCamera2();
                }
            });
        }
    }

    /**
     * Handles uploadMediaV2's camera and gallery types. multi comes from the page's isSave flag
     * and picks the request code: true uses the message codes (sent as chat messages), false the
     * _NOT_MESSAGE codes (queued through scheduleUpload). maxSelectSize caps images in the single
     * flow. Any other type opens nothing.
     */
    @Override
    public void openMediaPicker(final String type, final int limit, final boolean multi, final int maxSelectSize) {
        if ("camera".equals(type)) { //拍照
            PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.CAMERA",
                    "android.permission-group.MICROPHONE").rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                }
            }).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(EChatChatActivity.this, CameraActivity.class);
                    // A zero upload size in SDKGlobeData falls back to
                    // EChatConstants.DEFAULT_UPLOAD_SIZE; CameraActivity receives the limit as
                    // extra_size.
                    long uploadFileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
                    if (uploadFileSize == 0) {
                        uploadFileSize = EChatConstants.DEFAULT_UPLOAD_SIZE;
                    }
                    intent.putExtra("extra_size", uploadFileSize);

                    // Request code REQUEST_CODE_FROM_CAMERA marks a multi-select flow and
                    // REQUEST_CODE_FROM_CAMERA_NOT_MESSAGE a single one, so the result handler can
                    // tell them apart.
                    if (multi) {
                        startActivityForResult(intent, EChatConstants.REQUEST_CODE_FROM_CAMERA);
                    } else {
                        startActivityForResult(intent, EChatConstants.REQUEST_CODE_FROM_CAMERA_NOT_MESSAGE);
                    }
                }

                @Override
                public void onDenied() {
                    // Denial ends the pending request so the next uploadMedia call is accepted.
                    isActive = false;
                    DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                }
            }).request();
        } else if ("gallery".equals(type)) {
            // Without storage permission the method asks and, on grant, calls itself again with
            // the same arguments.
            if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                PermissionUtils.permission("android.permission-group.STORAGE").rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                    }
                }).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        openMediaPicker(type, limit, multi, maxSelectSize);
                    }

                    @Override
                    public void onDenied() {
                        isActive = false;
                        DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                    }
                }).request();
                return;
            }

            final PackageManager packageManager = getPackageManager();

            //华为10 系统适配，用华为10 系统自带的相册
            boolean huawei10 = false;
            // The major ROM version is the text before the first dot, so 10.0.0 splits into [10,
            // 0, 0] and matches.
            if (RomUtils.isHuawei()) {
                final String version = RomUtils.getRomInfo().getVersion();
                String[] arr = version.split("\\.");
                if (arr.length > 0 && "10".equals(arr[0])) {
                    huawei10 = true;
                }
            }
            // The gallery3d path is used only if that package is installed; getPackageInfo throws
            // NameNotFoundException when it is not.
            if (huawei10) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.android.gallery3d", 0);
                    if (packageInfo == null) {
                        huawei10 = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    huawei10 = false;
                }
            }
            if (huawei10) {
                String action = Intent.ACTION_PICK;
                String packageName = "com.android.gallery3d";
                String className = null;
                Intent intent = new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                // Finds gallery3d's activity that answers ACTION_PICK so the component can be set
                // explicitly.
                List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    if (packageName.equals(resInfo.activityInfo.packageName)) {
                        className = resInfo.activityInfo.name;
                        break;
                    }
                }
                intent.setComponent(new ComponentName(packageName, className));
                intent.setPackage(packageName);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Asks for image and video content in one type string.
                intent.setType("video/*;image/*");
                if (multi) {
                    // REQUEST_CODE_FROM_SYSTEM_GALARY(_NOT_MESSAGE) mark the system-gallery path,
                    // separate from the library picker codes REQUEST_CODE_FROM_ALBUM(_NOT_MESSAGE).
                    startActivityForResult(intent, EChatConstants.REQUEST_CODE_FROM_SYSTEM_GALARY);
                } else {
                    startActivityForResult(intent, EChatConstants.REQUEST_CODE_FROM_SYSTEM_GALARY_NOT_MESSAGE);
                }

            } else {

                // Matisse fallback: images and video, no in-picker camera, check marks instead of
                // numbers, no original-size toggle, portrait only.
                SelectionCreator selectionCreator = Matisse.from(EChatChatActivity.this)
                        .choose(MimeType.ofAll(), true)
                        .theme(R.style.Matisse_EChat)
                        .capture(false)//是否提供拍照功能
                        .countable(false)//true:选中后显示数字;false:选中后显示对号
                        .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .originalEnable(false)
                        .autoHideToolbarOnSingleTap(true)
                        .imageEngine(EChatImageUtils.getImageLoader());
                // Same size fallback as the camera flow; Matisse rejects larger files through the
                // listener below.
                long uploadFileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
                if (uploadFileSize == 0) {
                    uploadFileSize = EChatConstants.DEFAULT_UPLOAD_SIZE;
                }
                selectionCreator.maxFileSize(uploadFileSize);
                final long maxFileSize = uploadFileSize;
                selectionCreator.setOnMaxFileSizeListener(new OnMaxFileSizeListener() {
                    @Override
                    public void triggerLimit() {
                        // The limit is shown in MB: bytes divided by 1024 × 1024, e.g. 10,485,760
                        // bytes shows 10.
                        ToastUtils.showShort(String.format(I18nUtils.getInstance(getBaseContext()).getString("ExceedSizeLimit"),
                                (int) ConvertUtils.byte2MemorySize(maxFileSize, 1024 * 1024)));
                    }
                });

                if (multi) {
                    // Multi selection allows up to 9 images and 1 video, or a single item before
                    // API 21.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        selectionCreator.maxSelectable(1);
                    } else {
                        selectionCreator.maxSelectablePerMediaType(9, 1);
                    }
                    selectionCreator.forResult(EChatConstants.REQUEST_CODE_FROM_ALBUM);
                } else {
                    // Single flow: up to maxSelectSize images and 1 video.
                    selectionCreator.maxSelectablePerMediaType(maxSelectSize, 1);
                    selectionCreator.forResult(EChatConstants.REQUEST_CODE_FROM_ALBUM_NOT_MESSAGE);
                }

            }
        }
    }

    /**
     * Reports an uploadMediaV2 failure to the page as {functionName: errorCallback, value:
     * {errorFunctionName: uploadMediaV2, type}}. Callers here pass 0 for a rejected request
     * (maxNum 0 or an unknown type) and 1 when compression fails.
     */
    @Override
    public void reportUploadError(int type) {
        try {
            JSONObject result = new JSONObject();
            JSONObject valueObject = new JSONObject();
            valueObject.putOpt("errorFunctionName", "uploadMediaV2");
            valueObject.putOpt("type", type);
            result.putOpt("functionName", "errorCallback");
            result.putOpt("value", valueObject);
            loadJSFun(result.toString());
        } catch (JSONException e) {
            LogUtils.eTag("EChat_UI", e);
        }
    }

    /**
     * Tells the page a queued upload exists, with the object as JSON, before its token is
     * requested.
     */
    public void prepareUpload(UploadMediaObject mediaObject) {
        JSONObject result = new JSONObject();
        try {
            result.put("functionName", "prepareUpload");
            result.put("value", JsonUtil.fromJson(JsonUtil.toJSON(mediaObject)));
            loadJSConnectionFun(result.toString());
        } catch (JSONException e) {
            LogUtils.eTag("EChat_UI", e);
        }
    }

    /**
     * Pushes the object's current state to the page as uploadSuccess on the main thread. Failed
     * requests call it too, after setting sendStatus 3, so the page reads the status to tell the
     * outcomes apart.
     */
    public void reportUploadSuccess(final UploadMediaObject object) {
        LogUtils.iTag("[feat]", "error - " + JsonUtil.toJSON(object));
        appExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("functionName", "uploadSuccess");
                    result.put("value", JsonUtil.fromJson(JsonUtil.toJSON(object)));
                    loadJSConnectionFun(result.toString());
                } catch (JSONException e) {
                    LogUtils.eTag("EChat_UI", e);
                }
            }
        });
    }

    /**
     * Creates the upload object for a path or Uri string; callers here pass mediaType 1 for images
     * and 4 for videos.
     */
    private void enqueueUpload(String path, int mediaType){
        UploadMediaObject object = new UploadMediaObject(path, mediaType);
        uploadQueue.offer(object);
        prepareUpload(object);
    }

    private void scheduleUpload(String path, int mediaType){
        // The object is queued and announced to the page before the poll is woken.
        enqueueUpload(path, mediaType);
        // Sends MSG_POLL_UPLOAD only when none is pending, so a burst of enqueues wakes the upload
        // handler once.
        if(!uploadHandler.hasMessages(MSG_POLL_UPLOAD)){
            uploadHandler.sendEmptyMessage(MSG_POLL_UPLOAD);
        }
    }

    /**
     * Runs on the upload thread. Clamps the service type to 1 or 2, asks the API for one upload
     * token for the object's file type using the work-order token, and hands the token to
     * UploadV2Service. A failed request or a response without a token marks the object sendStatus
     * 3 and reports it to the page.
     */
    private void requestUploadToken(final UploadMediaObject object) {
        // 上传服务类型只能是 1 或 2
        int serviceState = ChatCore.getInstance().getServiceState();
        // Any state outside 1 to 2, such as 0 or 3, becomes 1.
        if (serviceState > 2 || serviceState < 1) {
            serviceState = 1;
        }
        // Captured after clamping, so the token is tagged with the same service type whose URL was
        // used. Type 1 uses HTTP_MEDIA_TOKEN[0] and type 2 uses HTTP_MEDIA_TOKEN[1].
        final int uploadServiceType = serviceState;
        // The index is the clamped type minus one, so it is always 0 or 1.
        String url = ChatCore.getInstance().getApiServerUrl() + EChatConstants.HTTP_MEDIA_TOKEN[(serviceState - 1)];

        // Double-brace HashMap: an anonymous subclass whose initializer fills the request
        // parameters; tokenNum 1 asks for a single token.
        RequestUtils.getInstance(this).requestAsyn(url, 0, new HashMap<String, String>(){{
            put("token", ChatCore.getInstance().getWorkOrderToken().token);
            put("nonce",ChatCore.getInstance().getWorkOrderToken().nonce);
            put("companyId", String.valueOf(ChatCore.getInstance().getCompanyId()));
            put("requesterVisitorId", ChatCore.getInstance().getVisitorId());
            put("fileType", String.valueOf(object.fileType));
            put("tokenNum", "1");
        }}, new RequestUtils.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                parseUploadToken((String) result);
            }

            public void parseUploadToken(String httpUploadTokenStr) {
                JSONObject httpUploadToken = JsonUtil.fromJson(httpUploadTokenStr);
                JSONObject result = httpUploadToken.optJSONObject("result");
                // A usable answer has successful 1 and result.dataType 4, and the token is the
                // first entry of result.data.
                if (httpUploadToken.optInt("successful") == 1 && result.optInt("dataType") == 4) {
                    JSONObject token = result.optJSONArray("data").optJSONObject(0);
                    if (token == null) {
                        // Both the no-token case and a bad response count toward adjustRetryCount;
                        // a failed request in onReqFailed does not.
                        adjustRetryCount();
                        object.sendStatus = 3;
                        reportUploadSuccess(object);
                    } else {
                        try {
                            token.putOpt("uploadServiceType", uploadServiceType);
                        } catch (JSONException e) {
                        }
                        // The token travels to UploadV2Service as JSON text inside the object,
                        // tagged with the service type used.
                        object.tokenString = token.toString();
                        LogUtils.iTag("[feat]", "upload token received, fileType: " + object.fileType);
                        UploadV2Service.startUpload(EChatChatActivity.this, object);
                    }

                } else {
                    adjustRetryCount();
                    object.sendStatus = 3;
                    reportUploadSuccess(object);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LogUtils.eTag("EChat_UI", errorMsg);
                object.sendStatus = 3;
                reportUploadSuccess(object);
            }
        });
    }

    // 失败次数超过 2 次后切换上传服务类型并清零计数
    private void adjustRetryCount() {
        // chatMode serves as the failure counter. Starting from 0, the first three calls raise it
        // to 1, 2 and 3; the fourth sees 3 > 2, swaps the service state (2 or more → 1, 1 → 2) and
        // resets the counter to 0.
        if(ChatCore.getInstance().getChatMode() > 2){
            if(ChatCore.getInstance().getServiceState() >= 2){
                ChatCore.getInstance().setServiceState(1);
            }else if(ChatCore.getInstance().getServiceState() == 1){
                ChatCore.getInstance().setServiceState(2);
            }
            ChatCore.getInstance().setChatMode(0);
        }else{
            ChatCore.getInstance().setChatMode(ChatCore.getInstance().getChatMode() + 1);
        }
    }

    public final static int MEDIA_TYPE_VOICE = 4;
    private static final long DEFAULT_DELAY_MILLIS = 5000L;
    /**
     * 资源加载地址
     */
    private String chatUrl;

    /**
     * Static, so it reflects the latest lifecycle call of any instance of this activity.
     */
    public static int activityState;
    /**
     * Last rotation angle of the refresh icon, from 0 to 359, used to resume the spin at the same
     * angle.
     */
    private float animFraction;
    private DownloadCompleteReceiver downloadReceiver;
    /**
     * Set on the first onServiceConnected so later reconnections do not restart the connect
     * sequence.
     */
    boolean hasServiceConnected;

    /**
     * Creates the main ChatHandler and the upload thread before anything can post to them,
     * registers receivers, wires the no-network refresh button, then starts the chat or shows the
     * no-network layout when offline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the static state reads created during the rest of setup.
        activityState = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_activity_chat);
        LogUtils.iTag("EChat_UI", "[time] onCreate");
        // A chat left in status 5 is moved back to 0 before this screen starts.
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
        // The HandlerThread must be started before getLooper, which returns null for a thread that
        // was never started.
        uploadHandler = new UploadQueueHandler(uploadHandlerThread.getLooper());
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            isLegacyAndroid = bundle.getBoolean(EXTRA_TEMP_LOW_ANDROID, isLegacyAndroid);
        }

        // Read before registering receivers so the first title reflects the current connection.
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
                // A tap disables the button; when online, initChat runs and onPageFinished later
                // stops the spin and shows the WebView.
                startRefreshAnimation();
                isNetworkAvailable = NetworkUtils.isConnected();
                view.setEnabled(false);
                if (isNetworkAvailable) {
                    initChat();
                } else {
                    // Offline, the spin stops after 500 ms, the button is re-enabled and a
                    // no-network toast shows.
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
            // Offline start: only the no-network layout and title are shown; initChat waits for a
            // refresh tap.
            showNoNetworkLayout();
            updateTitleBar();
        }

    }

    /**
     * Opens a link the page asks for; the bridge passes registerBridge as viewType and
     * isCanOtherHandle as openType. tel: and mailto: always go to the dialer or mail app. With
     * openType 1 a host OpenUrlLoader may handle it; when it returns false or throws, openTarget
     * picks coverChat (BrowserActivity), default (custom tab in app colours) or half (bottom
     * dialog). Any other target does nothing.
     */
    @Override
    public void handleUrlOpen(String url, String openTarget, int viewType, int openType) {
        if (url.startsWith("tel:")) {
            // replaceAll treats tel: as a pattern; it has no special characters, so every
            // occurrence is removed.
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
        if (openType == 1 && EChatSDK.getInstance().getOpenUrlLoader() != null) {
            try {
                isHandledByDefault = !EChatSDK.getInstance().getOpenUrlLoader().openUrl(this, url);
            } catch (Exception e) {
                LogUtils.eTag("EChat_UI", e);
            }
        }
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

    /**
     * Opens a downloaded file and reports the outcome to the page by openId. A filePath that
     * exists opens when non-empty (status 1) or reports failure when empty (status 0). Otherwise
     * the stored file messages for clientFileId are checked on a disk thread and each downloaded
     * one (msgType 2) is opened or reported.
     */
    @Override
    public void openDownloadedFile(String openId, String clientFileId, String filePath) {
        File file = new File(filePath);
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
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<WebSocketMessage> fileMessages = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(clientFileId);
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
                                    // continue skips the failure report below after an open
                                    // attempt, whether it succeeded or was caught.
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

    /**
     * Sends {functionName: callbackOpenFile, value: {status: 1 or 0, identityKey: openId}} to the
     * page.
     */
    private void callbackOpenFile(String openId, boolean isSuccess) {
        try {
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
        // Position 1 of the list dialog starts the DCIM download after storage permission; any
        // other position does nothing here.
        new ListFragmentDialog(new ListFragmentDialog.OnItemClickListener() {

            @Override
            public void onClick(int position) {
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

    /**
     * Swaps the WebView frame for the no-network layout; showWebviewLayout does the reverse.
     */
    private void showNoNetworkLayout() {
        contentFrame.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }

    private void showWebviewLayout() {
        contentFrame.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Spins the icon from 0 to 359 degrees every 800 ms without end. From API 22 it resumes where
     * the last spin stopped: a saved angle of 180 gives fraction 180 / 360 = 0.5.
     */
    private void startRefreshAnimation() {
        LinearInterpolator animInterpolator = new LinearInterpolator();
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 359f).setDuration(800);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            animator.setCurrentFraction(animFraction / 360);
        }
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(animInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Records each frame's angle so the next start can resume from it.
                animFraction = (float) animation.getAnimatedValue();
            }
        });
        animator.start();
    }

    /**
     * A spin never started leaves animator null, so the check is needed.
     */
    private void stopRefreshAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Starts loading the chat. Legacy mode builds a parameterised URL without the service and
     * marks the H5 update as finished. Otherwise a connecting dialog shows, the service path
     * starts, and when the H5 resources need an update that is not already running, message 115
     * polls every 100 ms until a callback sets h5UpdateFinished.
     */
    private void initChat() {
        LogUtils.iTag("EChat_UI", "start initChat");
        // Recorded so onDestroy knows the subscription and binding exist.
        chatInitStarted = true;
        updateTitleBar();
        if (isLegacyAndroid) {
            initLowVersionChat();
            h5UpdateFinished = true;
        } else {
            showProgressDialog(I18nUtils.getInstance(getBaseContext()).getString("connecting"));
            initChatWithService();
            if (H5ResAutoUpdateUtils.getInstance(this).ifNeedRunUpdate()) {
                if (!H5ResAutoUpdateUtils.getInstance(this).isUpdateRunning()) {
                    LogUtils.iTag("EChat_UI", "initChat ,need update h5 res ");
                    handler.sendEmptyMessageDelayed(115, 100);
                    H5ResAutoUpdateUtils.getInstance(this).startUpdate(new H5ResAutoUpdateUtils.AutoUpdateCallBack() {
                        @Override
                        public void ok() {
                            LogUtils.iTag("EChat_UI", "h5 update successful");
                            // Only success sets h5UpdateSucceeded, which makes message 115 reload
                            // the page without cache.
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

    /**
     * Registers the subscription, starts and binds the service, picks the URL and queues the first
     * checks: MSG_CHATPARAM when the caller sent a config, the page-ready check one second later,
     * and a connect request unless unread messages or status 9 or 10 apply. The WebView starts
     * loading in between.
     */
    private void initChatWithService() {
        EChatMessageSubscription.getInstance().registerListener(this, subscribeCallback);
        // 启动连接服务
        startChatService();
        // 取得当前URL
        this.chatUrl = H5ResAutoUpdateUtils.getInstance(this).getUrl();
        // ChatCore's onlineUrl, when set, replaces the URL from H5ResAutoUpdateUtils.
        String messageId = ChatCore.getInstance().onlineUrl;
        if (!TextUtils.isEmpty(messageId)) {
            this.chatUrl = messageId;
        }
        // 页面启动前传入的参数
        Intent intent = getIntent();
        // Unless the launcher set extra_h5_console, noConsole=1 is appended to the page URL.
        boolean useRoute = intent.getBooleanExtra("extra_h5_console", false);
        if (!useRoute) {
            this.chatUrl = UrlUtils.appendParam(chatUrl, "noConsole", "1");
        }
        // The config is read from the intent; both language helpers are initialised from it before
        // any page text is fetched.
        chatParamConfig = intent.getParcelableExtra("activity_extra_chatparam");
        // Both language helpers are set from the caller's config before MSG_CHATPARAM is sent.
        if (chatParamConfig != null) {
            I18nUtils.getInstance(this).init(chatParamConfig.getLan());
            I18nRulesUtils.getInstance(this).init(chatParamConfig.getLan());
            hasChatParam = true;
            handler.sendEmptyMessage(MSG_CHATPARAM);
        }

        // The changeRoute flag given to start() reaches ChatCore here.
        ChatCore.getInstance().setLoading(intent.getBooleanExtra("activity_extra_changeroute", false));
        // The first page check runs one second from now and then repeats itself.
        handler.sendEmptyMessageDelayed(WEBVIEW_CHECK_PAGE_READY, 1000);
        //初始化WebView
        initWebView();
        if (!hasUnreadMessage() && (ChatCore.getInstance().getChatStatus() != 9 && ChatCore.getInstance().getChatStatus() != 10)) {
            handler.sendEmptyMessage(MSG_RETRY_CONNECT);
        }
    }

    /**
     * android版本太低,不启动Service
     */
    private void initLowVersionChat() {
        // Legacy mode binds no service, so everything the page needs goes into the URL as query
        // parameters: app credentials, push info, OS data, the caller's config and the encrypted
        // visitor id.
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
            // The config's pushInfo replaces the one put earlier, since put overwrites the key.
            bundleMap.put("pushInfo", chatParamConfig.getPushInfo());
            // routeEntranceId 0 counts as unset and is left out.
            if (0 != chatParamConfig.getRouteEntranceId()) {
                bundleMap.put("routeEntranceId", String.valueOf(chatParamConfig.getRouteEntranceId()));
            }
            if (chatParamConfig.getVisEvt() != null) {
                try {
                    // visEvt goes in as URL-encoded JSON; UTF-8 is a charset every Java platform
                    // must support, so the catch is not reached for it.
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
        // Only legacy mode installs downloadListener on the WebView.
        getWebView().setDownloadListener(downloadListener);
        initWebView();
    }

    /**
     * Starts EChatService in UI mode (extra_sdk_service_mode 1) and binds it. A running service is
     * started again only when it was last started with mode 2, read through
     * CacheDoubleStaticUtils, so it switches to mode 1; otherwise binding is enough.
     */
    private void startChatService() {
        Intent intent = new Intent(this, EChatService.class);
        intent.putExtra("extra_sdk_service_mode", 1);
        // 先尝试启动Service
        if (!ServiceUtils.isServiceRunning(EChatService.class.getName())) {
            startService(intent);
        } else {
            // The stored mode is text; a missing value defaults to 0.
            int beforeMode = Integer.parseInt(CacheDoubleStaticUtils.getString("extra_sdk_service_mode", "0"));
            // 原来是不可见状态的,强制转成可见模式
            if (beforeMode == 2) {
                LogUtils.iTag("EChat_UI", "Chat Activity start service, the startup method before discovery is NOT_UI");
                startService(intent);
            }
        }
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected then receives the
        // binder.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Restarts the service when it is no longer running, then binds again; a service still running
     * keeps its current mode.
     */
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

    /**
     * Marks the chat not ready before unbinding.
     */
    private void unbindChatService() {
        ChatCore.getInstance().setReady(false);
        unbindService(this);
    }

    /**
     * Stores the AIDL proxy on every connection, including reconnects after onServiceDisconnected.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connectService = IEChatConnectService.Stub.asInterface(service);
        // 只在首次连接时触发初始化
        if (!hasServiceConnected) {
            handler.sendEmptyMessage(MSG_CONNECT);
            // A MSG_RETRY_CONNECT queued earlier (a delayed one from initChatWithService) is
            // removed before the immediate send, so at most one from this path is pending.
            if (handler.hasMessages(MSG_RETRY_CONNECT)) {
                handler.removeMessages(MSG_RETRY_CONNECT);
            }
            handler.sendEmptyMessage(MSG_RETRY_CONNECT);
            hasServiceConnected = true;
        }
    }

    /**
     * On a lost connection the proxy is dropped and reconnectService binds again;
     * hasServiceConnected stays set, so the connect messages are not queued a second time.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        connectService = null;
        unbindService(this);
        reconnectService();
    }

    /**
     * Sends a compressed image as a chat message. It builds an image_local message (msgType 1,
     * sendStatus 1), shows it on the page through prepareUpload and asks the service for an upload
     * session (ft 2). With the connection down the message is marked sendStatus 3 and shown as
     * failed through uploadProgress. Either way it is saved to the message repository.
     */
    private void sendLocalImage(String path) {
        ImageLocalMsg local = new ImageLocalMsg();
        local.localFile = path;
        local.msgType = 1;
        local.sendStatus = 1;
        // The clientFileId generated by the local message keys both the stored message and the
        // upload request.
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
            // The upload request carries ChatCore's current service type, which adjustRetryCount
            // may have switched.
            requestUploadMsg.uploadServiceType = ChatCore.getInstance().getServiceState();
            if (isChatAvailable()) {
                connectService.startSession(JsonUtil.toJSON(requestUploadMsg));
            } else {
                LogUtils.iTag("EChat_UI", "send Request token and network down, mark fail");
                local.sendStatus = 3;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("functionName", "uploadProgress");
                jsonObject.put("value", JsonUtil.fromJson(JsonUtil.toJSON(local)));
                loadJSConnectionFun(jsonObject.toString());
                // The stored copy is updated so the saved message also records the failed state.
                websocketMessage.setData(JsonUtil.toJSON(local));
            }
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

    /**
     * Marks the chat screen visible to ChatCore and clears the notification count; the default
     * notification is cancelled only when the host has not disabled it. Coming back from onStop,
     * non-legacy mode marks the chat not ready and calls stop on the service.
     */
    @Override
    protected void onStart() {
        activityState = 2;
        super.onStart();
        ChatCore.getInstance().setWaiting(true);
        if (!EChatSDK.getInstance().isDisableDefaultNotification()) {
            MessageUtils.saveNotificationCount(0);
            EChatNotification2Utils.getInstance(this).cancel();
        } else {
            MessageUtils.saveNotificationCount(0);
        }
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

    /**
     * Only logs; onCreate reads nothing from the saved bundle, so a recreated activity starts over
     * from its intent.
     */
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

    /**
     * Legacy mode asks the page to reconnect. The download-complete receiver is registered on
     * every resume and unregistered in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isLegacyAndroid) {
            callJs("EchatReConnect", null);
        }
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * Releases any video player; NoClassDefFoundError is ignored when the player classes are not
     * available.
     */
    @Override
    protected void onPause() {
        activityState = 3;
        super.onPause();
        try {
            JZVideoPlayer.releaseAllVideos();
        } catch (NoClassDefFoundError e) {
            // do nothing
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }
    public static final int MEDIA_TYPE_VIDEO = 3;
    /**
     * Multi-file chooser callback stored by onShowFileChooser until onFileChooserDismissed answers
     * it.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Stops and destroys any recording in progress when the screen leaves the foreground.
     */
    @Override
    protected void onStop() {
        activityState = 4;
        LogUtils.iTag("EChat_UI", "EChatChatActivity onStop");
        super.onStop();
        AudioRecordManager.getInstance(this).stopRecord();
        AudioRecordManager.getInstance(this).destroyRecord();
        if (!isPlayingVoice) {
            AudioPlayManager.getInstance().stopPlay();
        }
        // Legacy mode tells the page the visitor went offline unless a file chooser is open or the
        // screen is off; service mode only clears ChatCore's waiting flag.
        if (isLegacyAndroid) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!choosingFile) {
                boolean isScreenOn = pm.isScreenOn();
                if (isScreenOn) {
                    callJs("EchatActiveOffline", null);
                }
            }
        } else {
            ChatCore.getInstance().setWaiting(false);
        }
        isStopped = true;
    }

    /**
     * Closes out the chat state and releases what onCreate and initChat set up: receivers,
     * subscription, binding, audio and the upload thread.
     */
    @Override
    protected void onDestroy() {
        activityState = 5;
        isStopped = false;
        if (!isLegacyAndroid) {
            stopRefreshAnimation();
            if (ChatCore.isUnreadStatusEnabled()) {
                ChatCore.getInstance().updateUnreadStatus();
            }
            LogUtils.wTag("EChat_UI", "when destory, current Chat status：" + ChatCore.getInstance().getChatStatus());
            // Statuses 9, 10, 11 and 15, and status 6 below, are closed here: the service is
            // resumed if it is running, the status becomes 5 and the message group id is reset.
            if (ChatCore.getInstance().getChatStatus() == 9 || ChatCore.getInstance().getChatStatus() == 10 || ChatCore.getInstance().getChatStatus() == 11 || ChatCore.getInstance().getChatStatus() == 15) {
                try {
                    if (connectService.isRunning()) {
                        connectService.resume();
                    }
                    ChatCore.getInstance().setChatStatus(5);
                    ChatCore.getInstance().resetMessageGroupId();
                } catch (Exception e) {
                }
            }
            if (ChatCore.getInstance().getChatStatus() == 6) {
                try {
                    if (connectService.isRunning()) {
                        connectService.resume();
                    }
                    ChatCore.getInstance().setChatStatus(5);
                    ChatCore.getInstance().resetMessageGroupId();
                } catch (Exception e) {
                }
            }
            ChatCore.getInstance().setReady(false);
            ChatCore.getInstance().setWaiting(false);
            // The subscription and binding exist only if initChat ran; unbinding a service that
            // was never bound throws IllegalArgumentException.
            if (chatInitStarted && !isLegacyAndroid) {
                EChatMessageSubscription.getInstance().unregisterListener(this, subscribeCallback);
                unbindChatService();
            }
            AudioRecordManager.getInstance(this).destroyRecord();
            AudioPlayManager.getInstance().stopPlay();
        }

        // Exceptions from unregistering are ignored, for example when a receiver was never
        // registered.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadVideoReceiver);
        } catch (Exception ignore) {
        }
        uploadHandler.removeMessages(MSG_POLL_UPLOAD);
        // Quitting ends the MediaHandler thread; items still in uploadQueue are not polled
        // afterwards.
        uploadHandler.getLooper().quit();
        super.onDestroy();
        finish();
    }


    /**
     * 过滤已上传但未获取到
     */
    /** The chat is on: the connect dialogs go and uploads left unsent are sent again. */
    private void continueConnectUI() {
        dismissProgressDialog();
        dismissAlertDialog();
        recoverUnsentUploads();
    }

    /**
     * Looks through ChatCore's memory cache for upload ids whose entry is 2, marks their stored
     * messages failed (sendStatus 3, not uploading, progress 0) unless they are at sendStatus 4,
     * and removes those ids from clientFileIds. For ids [a, b] with a → 2 and b → 1, a is marked
     * failed and the list becomes [b].
     */
    private void recoverUnsentUploads() {
        ArrayList<String> clientFileIds = (ArrayList<String>) ChatCore.getInstance().getMemoryCache().get("clientFileIds");
        ArrayList<String> uploadedAgents = new ArrayList<>();
        if (clientFileIds != null) {
            LogUtils.dTag("EChat_UI", "handle ram cache (cache upload media) ");
            for (int i = 0; i < clientFileIds.size(); i++) {
                String clientFileId = clientFileIds.get(i);
                Object o = ChatCore.getInstance().getMemoryCache().get(clientFileId);
                // The cached value is unboxed with an int cast, so when present it must be an
                // Integer.
                if (o != null && (int) o == 2) {
                    LogUtils.dTag("EChat_UI", "find uploaded，but can't get865/866 msg");
                    uploadedAgents.add(clientFileId);
                    appExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<WebSocketMessage> webSocketMessages = ChatCore.getInstance().getWebSocketMessageRepository()
                                    .getWebSocketMessagesBySyncInClientFileId(clientFileId);
                            if (!webSocketMessages.isEmpty()) {
                                WebSocketMessage webSocketMessage = webSocketMessages.get(0);
                                LocalMsg localMsg = MessageUtils.handleWBMessageToLocalMsg(webSocketMessage);
                                if (localMsg != null && localMsg.sendStatus != 4) {
                                    LogUtils.dTag("EChat_UI", "handleMaybeNo86xToSetFail find one no get 86x mdeia info");
                                    localMsg.sendStatus = 3;
                                    localMsg.isUploading = false;
                                    localMsg.progress = 0;
                                    webSocketMessage.setData(JsonUtil.toJSON(localMsg));
                                    ChatCore.getInstance().getWebSocketMessageRepository().updateBySync(webSocketMessage);
                                }
                            }
                        }
                    });
                }
            }
            // The ids leave the list at once, while the stored messages are updated later on the
            // disk thread.
            clientFileIds.removeAll(uploadedAgents);
            ChatCore.getInstance().getMemoryCache().put("clientFileIds", clientFileIds);
        }
    }


    /**
     * Configures the WebView and loads chatUrl. In non-legacy mode while offline it stops the
     * checks, shows the load-fail dialog and returns without loading; that dialog's retry loads
     * the URL later.
     */
    private void initWebView() {
        WebSettings webSettings = getWebView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        // high priority, load first
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (isLegacyAndroid) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            if (!NetworkUtils.isConnected()) {
                dismissProgressDialog();
                handler.sendEmptyMessage(MSG_STOP_CHECKS);
                showLoadFailDialog();
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                return;
            }
            // cacheMode stays -1 (LOAD_DEFAULT) until a page-ready timeout sets LOAD_NO_CACHE.
            webSettings.setCacheMode(cacheMode);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Web databases and the app cache share the app's internal cache folder.
        String databasePath = PathUtils.getInternalAppCachePath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setAppCachePath(databasePath);
        webSettings.setAppCacheEnabled(true);
        // 10 × 1024 × 1024 = 10,485,760 bytes of app cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // lollipop
            // Compatibility mode lets the HTTPS page load some HTTP subresources, such as images.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other files or other origins, even though file access itself
            // is on.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ChatCore.isDebugMode()) {
            // Remote debugging of the page is allowed only when ChatCore runs in debug mode.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(getWebView(), true);
        }
        // Remove Local Java Objects
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Removes interface names that some WebView versions add on their own, so the page
            // sees only the bridge added below.
            getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
        }
        getWebView().removeJavascriptInterface("accessibility");
        getWebView().removeJavascriptInterface("accessibilityTraversal");
        // js bridge
        try {
            // Exposed to the page as window.EchatJsBridge; its methods run on a WebView background
            // thread, not the main thread.
            getWebView().addJavascriptInterface(new WebViewJsBridge(this),
                    "EchatJsBridge");
            LogUtils.iTag("EChat_UI", "EChatBridge obj add successful");
        } catch (Exception e) {
            LogUtils.eTag("EChat_UI", e);
        }
        // The last step, so every setting above applies to the first load.
        loadUrl(chatUrl);
    }

    /**
     * Tells the page whether recording can start: {functionName: voice, value: {init: 1 or 0}}.
     */
    private void sendVoiceInit(int init) {
        JSONObject jsonObject = new JSONObject();
        JSONObject value = new JSONObject();
        try {
            jsonObject.put("functionName", "voice");
            value.put("init", init);
            jsonObject.put("value", value);
        } catch (JSONException e) {
            LogUtils.eTag("EChat_UI", e);
        }
        loadJSFun(jsonObject.toString());
    }

    /**
     * Prepares the recorder when storage and audio permission are granted and a live capture test
     * passes, then reports init 1. Otherwise it reports init 0, requests the microphone and
     * storage groups and, on grant, runs again with the same limit.
     */
    private void startVoiceRecording(int seconds){
        boolean canRecord = PermissionUtils.isGranted(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO") ? canRecordAudio() : false;
        if (canRecord) {
            // 0 means the page gave no limit, so the default maximum applies.
            seconds = seconds == 0 ? EChatConstants.DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND : seconds;
            AudioRecordManager.getInstance(EChatChatActivity.this).setMaxDuration(seconds);

            // Recordings are kept in the SDK's voice folder, created on first use.
            File voiceFolder = new File(EChatUtils.getDir("voice"));
            if (!voiceFolder.exists()) {
                voiceFolder.mkdirs();
            }
            AudioRecordManager.getInstance(EChatChatActivity.this).setAudioSavePath(voiceFolder.getAbsolutePath());
            AudioRecordManager.getInstance(EChatChatActivity.this).setAudioRecordListener(new IAudioRecordListener() {
                @Override
                public void onRecordInit() {
                }

                @Override
                public void onRecording() {
                }

                @Override
                public void onRecordTooShort() {
                    LogUtils.iTag("EChat_UI", "record audio is too short");
                }

                // A timeout reaches the page as voice {timeout}.
                @Override
                public void onRecordTimeout(int timeout) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject value = new JSONObject();
                    try {
                        jsonObject.put("functionName", "voice");
                        value.put("timeout", timeout);
                        jsonObject.put("value", value);
                    } catch (JSONException e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    loadJSFun(jsonObject.toString());
                }

                // Each volume level is forwarded as voice {db}.
                @Override
                public void onVolumeChanged(int db) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject value = new JSONObject();
                    try {
                        jsonObject.put("functionName", "voice");
                        value.put("db", db);
                        jsonObject.put("value", value);
                    } catch (JSONException e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    loadJSFun(jsonObject.toString());
                }

                // A finished file that exists is sent like an image: prepareUpload to the page,
                // then an upload session (ft 3 with voiceDuration), or when offline sendStatus 3
                // and uploadProgress. The page then gets voice {type: success, duration} or {type:
                // fail}.
                @Override
                public void onRecordFinish(Uri path, int duration) {
                    // A null path means no file to send, and the page gets no voice result.
                    if (path == null) {
                        return;
                    }
                    File file = new File(path.getPath());
                    JSONObject jsonObject = new JSONObject();
                    JSONObject value = new JSONObject();
                    try {
                        jsonObject.put("functionName", "voice");
                        if (file.exists()) {
                            value.put("type", "success");
                            value.put("duration", duration);

                            VoiceLocalMsg voiceLocalMsg = new VoiceLocalMsg();
                            voiceLocalMsg.localFile = path.getPath();
                            voiceLocalMsg.duration = duration;
                            voiceLocalMsg.msgType = 1;
                            voiceLocalMsg.sendStatus = 1;
                            String clientFileId = voiceLocalMsg.getClientFileId();
                            WebSocketMessage webSocketMessage = MessageUtils.Model2WebSocketMessage(JsonUtil.toJSON(voiceLocalMsg), "voice_local", ChatCore.getInstance().getMessageGroupId(), voiceLocalMsg.getClientFileId());
                            try {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("functionName", "prepareUpload");
                                jsonObject1.put("value", JsonUtil.fromJson(JsonUtil.toJSON(voiceLocalMsg)));
                                loadJSConnectionFun(jsonObject1.toString());

                                RequestUploadMsg voiceMessage = new RequestUploadMsg();
                                voiceMessage.setEt(voiceMessage.getEt());
                                voiceMessage.ft = 3;
                                voiceMessage.clientFileId = clientFileId;
                                voiceMessage.voiceDuration = duration;
                                voiceMessage.uploadServiceType = ChatCore.getInstance().getServiceState();

                                if (isChatAvailable()) {
                                    connectService.startSession(JsonUtil.toJSON(voiceMessage));
                                } else {
                                    LogUtils.iTag("EChat_UI", "send Request token and network down, mark fail");
                                    voiceLocalMsg.sendStatus = 3;
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("functionName", "uploadProgress");
                                    jsonObject2.put("value", JsonUtil.fromJson(JsonUtil.toJSON(voiceLocalMsg)));
                                    loadJSConnectionFun(jsonObject2.toString());
                                    webSocketMessage.setData(JsonUtil.toJSON(voiceLocalMsg));
                                }
                                ChatCore.getInstance().getWebSocketMessageRepository().save(webSocketMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
                                    @Override
                                    public void onLoaded(Long id) {

                                    }
                                });
                            } catch (Exception e) {
                                LogUtils.eTag("EChat_UI", e);
                            }

                        } else {
                            ToastUtils.showShortSafe(I18nUtils.getInstance(getBaseContext()).getString("voiceRecordFail"));
                            value.put("type", "fail");
                        }
                        jsonObject.put("value", value);
                        loadJSFun(jsonObject.toString());
                    } catch (JSONException e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                }

                @Override
                public void onRecordCancel() {
                }

                @Override
                public void onRecordDestroy() {
                }

                @Override
                public void onRecordStart() {
                }
            });
            sendVoiceInit(1);
        } else {
            sendVoiceInit(0);
            int finalSeconds = seconds;
            PermissionUtils.permission("android.permission-group.MICROPHONE", "android.permission-group.STORAGE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                        }
                    })
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startVoiceRecording(finalSeconds);
                        }

                        @Override
                        public void onDenied() {
                            DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                        }
                    }).request();
        }
    }

    /**
     * Any page finish shows the WebView frame and stops the refresh spin.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        stopRefreshAnimation();
        showWebviewLayout();
    }

    /**
     * Page titles replace the title bar only while ChatCore's status is 10.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (ChatCore.getInstance().getChatStatus() == 10) {
            setTitle(title);
        }
    }

    /**
     * Older chooser entry point; the answer goes back through onFileChooserDismissed.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        this.filePathCallback = filePathCallback;
        showChooseDialog();
    }

    /**
     * Returning true takes over filePathCallbacks, which must then be answered once, with null
     * when nothing is picked.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallbacks = filePathCallbacks;
        showChooseDialog();
        return true;
    }

    /**
     * Shows the sheet at once; the caller only keeps it to dismiss it.
     */
    private BottomSheetDialog createBottomSheet(View view, DialogInterface.OnDismissListener onDismissListener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setOnDismissListener(onDismissListener);
        bottomSheetDialog.show();
        return bottomSheetDialog;
    }

    /**
     * Offers camera or photo for a WebView file input. Picking one sets isMapAvailable before
     * dismissing, so the dismiss listener leaves the callbacks to the picker result; dismissing
     * without a choice answers them at once with no file.
     */
    public void showChooseDialog() {
        choosingFile = true;
        View view = View.inflate(this, R.layout.echat_layout_choose, null);
        final BottomSheetDialog dialog = createBottomSheet(view, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isMapAvailable) {
                    onFileChooserDismissed();
                }
            }
        });

        LinearLayout camera = (LinearLayout) view.findViewById(R.id.ll_camera);
        LinearLayout photo = (LinearLayout) view.findViewById(R.id.ll_photo);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMapAvailable = true;
                dialog.dismiss();
                openCamera2();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMapAvailable = true;
                dialog.dismiss();
                openGalleryPicker();
            }
        });
    }

    /**
     * Answers the pending WebView file callbacks with cameraImageUri and clears isMapAvailable;
     * each callback is set to null once answered, so a second call does nothing.
     */
    private void onFileChooserDismissed() {
        isMapAvailable = false;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(cameraImageUri);
            filePathCallback = null;
            cameraImageUri = null;
        }

        if (filePathCallbacks != null) {
            Uri[] results = null;
            if (cameraImageUri != null) {
                results = new Uri[]{cameraImageUri};
            }
            filePathCallbacks.onReceiveValue(results);
            filePathCallbacks = null;
            cameraImageUri = null;
        }
    }

    /**
     * Returns the MediaStore content Uri for an image path: the row whose DATA column equals the
     * path, or a row inserted for it when none exists. An empty path with no match gives null. A
     * row with _ID 42 gives EXTERNAL_CONTENT_URI/42.
     */
    public static Uri findOrInsertImageUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
            return uri;
        } else if (!filePath.isEmpty()) {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Same lookup-or-insert as findOrInsertImageUri, against the video table.
     */
    public static Uri findOrInsertVideoUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
            return uri;
        } else if (!filePath.isEmpty()) {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Keeps navigation to chatUrl's host inside the WebView and opens other http and https links
     * in a custom tab; tel: opens the dialer. It always returns true, so the WebView never loads a
     * URL on its own.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith("tel:")) {
            dialPhone(url.replaceAll("tel:", ""));
        }
        if (url.startsWith("mailto:")) {

        }
        if (url.startsWith("http")) {
            String chatHost = chatUrl == null ? null : Uri.parse(chatUrl).getHost();
            // Hosts are compared ignoring case, so the same host in different letter case still
            // stays in the WebView.
            if (chatHost != null && chatHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                webView.loadUrl(url);
            } else {
                EChatPrivacyUtils.openCustomTab(this, url, ContextCompat.getColor(this, R.color.echatColorPrimary), ContextCompat.getColor(this, R.color.echatColorPrimaryDark));
            }
        }
        return true;
    }

    /**
     * Newer variant added in API 24; it converts the request to its URL string and delegates.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri uri = webResourceRequest.getUrl();
        if (uri != null) {
            return shouldOverrideUrlLoading(webView, uri.toString());
        } else {
            return false;
        }
    }

    /**
     * Shown when the connection cannot be made. Cancel resumes the service if it is not connected
     * and closes the screen; retry shows the connecting dialog and queues MSG_RETRY_CONNECT after
     * 100 ms and MSG_CONNECT after 500 ms.
     */
    private void showConnectFailDialog() {
        chatFailed = true;
        showAlertDialog(I18nUtils.getInstance(this).getString("chatFailTitle"),
                I18nUtils.getInstance(this).getString("chatFailContent"),
                new String[]{I18nUtils.getInstance(this).getString("chatFailCancel"),
                        I18nUtils.getInstance(this).getString("chatFailRetry")}, new WebViewActivity.AlertDiaglogCallback() {
                    @Override
                    public void cancel() {
                        try {
                            if (!connectService.isConnected()) {
                                connectService.resume();
                            }
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void confirm() {
                        // 重新连接
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(I18nUtils.getInstance(getBaseContext()).getString("connecting"));
                                handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, 100);
                                handler.sendEmptyMessageDelayed(MSG_CONNECT, 500);
                            }
                        });
                    }
                });
    }

    /**
     * Shows msg with one button that closes the screen; the dialog cannot be cancelled, and
     * nothing is shown once the context is invalid.
     */
    private void showErrorDialog(String msg) {
        if (mDialog == null) {
            mDialog = new android.app.AlertDialog.Builder(this);
        }
        alertDialog = mDialog.setTitle(I18nUtils.getInstance(this).getString("chatFailTitle"))
                .setMessage(msg)
                .setPositiveButton(I18nUtils.getInstance(this).getString("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        alertDialog.setCancelable(false);
        if (!isInvalidContext()) {
            chatFailed = true;
            alertDialog.show();
        }
    }

    /**
     * Shown when the page does not become ready. Cancel closes the screen; retry reloads chatUrl
     * and restarts the page-ready check one second later.
     */
    private void showLoadFailDialog() {
        chatFailed = true;
        showAlertDialog(I18nUtils.getInstance(this).getString("chatFailTitle"),
                I18nUtils.getInstance(this).getString("chatFailContent"),
                new String[]{
                        I18nUtils.getInstance(this).getString("chatFailCancel"),
                        I18nUtils.getInstance(this).getString("chatFailRetry")
                }, new WebViewActivity.AlertDiaglogCallback() {
                    @Override
                    public void cancel() {
                        finish();
                    }

                    @Override
                    public void confirm() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog("正在重新加载");
                                loadUrl(chatUrl);
                                // Drops any pending WEBVIEW_CHECK_PAGE_READY before re-posting
                                // it, so retries don't stack up delayed messages.
                                handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);
                                handler.sendEmptyMessageDelayed(WEBVIEW_CHECK_PAGE_READY, 1000);
                            }
                        });

                    }
                });
    }

    /**
     * Picks images or video for the chat, trying in order: a host MediaLoader with
     * REQUEST_CODE_FROM_CUSTOM_GALLARY, the gallery3d app on ROM version 10, then Matisse with up
     * to 9 images and 1 video. The host loader is tried before the storage check; without
     * permission the method asks and, on grant, runs again.
     */
    private void openGalleryPicker() {
        boolean isOpened = false;

        if (EChatSDK.getInstance().getMeidaLoader() != null) {
            try {
                isOpened = EChatSDK.getInstance().getMeidaLoader().openGallery(this, EChatConstants.REQUEST_CODE_FROM_CUSTOM_GALLARY);
            } catch (Exception e) {
                LogUtils.eTag("EChat_UI", e);
            }
        }
        if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils
                    .permission("android.permission-group.STORAGE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                        }
                    })
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            openGalleryPicker();
                        }

                        @Override
                        public void onDenied() {
                            isActive = false;
                            DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                        }
                    })
                    .request();
            return;
        }
        //正常系统流程加载已经加载了，则不再加载
        if (!isOpened) {
            //兼容华为gallery3d
            PackageManager manage = getPackageManager();
            // Stays false unless the ROM check passes and gallery3d is installed; getPackageInfo
            // throws NameNotFoundException otherwise.
            boolean mm10Gallery3d = false;
            try {
                //华为手机10版本的系统，使用gallery3d处理
                if (RomUtils.isHuawei()) {
                    String version = RomUtils.getRomInfo().getVersion();
                    String[] split = version.split("\\.");
                    if (split.length > 0 && TextUtils.equals(split[0], "10")) {
                        PackageInfo packageInfo = manage.getPackageInfo("com.android.gallery3d", 0);
                        mm10Gallery3d = packageInfo != null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (mm10Gallery3d) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                List<ResolveInfo> resolveInfoList = manage.queryIntentActivities(intent, 0);
                String className = null;
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    if (TextUtils.equals("com.android.gallery3d", resolveInfo.activityInfo.packageName)) {
                        className = resolveInfo.activityInfo.name;
                        break;
                    }
                }
                intent.setComponent(new ComponentName("com.android.gallery3d", className));
                intent.setPackage("com.android.gallery3d");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("video/*;image/*");
                // Each picker uses its own request code (REQUEST_CODE_FROM_CUSTOM_GALLARY loader,
                // REQUEST_CODE_FROM_SYSTEM_GALARY gallery3d, REQUEST_CODE_FROM_ALBUM Matisse), so
                // results can be told apart.
                startActivityForResult(intent, EChatConstants.REQUEST_CODE_FROM_SYSTEM_GALARY);
                // Marks the request as handled so Matisse is not opened as well.
                isOpened = true;
            }
        }

        //以上都未打开时使用Matisse
        if (!isOpened) {
            //去掉默认勾选原图按钮，设置图库类型为图片和视频
            SelectionCreator creator = Matisse.from(EChatChatActivity.this)
                    .choose(MimeType.ofAll(), true) // 选择媒体类型
                    .theme(R.style.Matisse_EChat) // 主题
                    .capture(false) // 是否启用相机捕获
                    .countable(false) // 是否计数
                    .addFilter(new GifSizeFilter(320, 320, 5242880))//gif过滤
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 图片显示表格的大小
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 图像选择和预览活动所需的方向
                    .thumbnailScale(0.85f) // 缩放比例
                    .originalEnable(false) // 是否开启原图
                    .autoHideToolbarOnSingleTap(true) // 是否在单击时隐藏工具栏
                    .imageEngine(EChatImageUtils.getImageLoader()); // 加载引擎
            //设置文件大小限制，未配置时为5M
            long fileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
            if (fileSize == 0L) {
                fileSize = EChatConstants.DEFAULT_UPLOAD_SIZE;
            }
            creator.maxFileSize(fileSize);
            final long finalFileSize = fileSize;
            creator.setOnMaxFileSizeListener(new OnMaxFileSizeListener() {
                @Override
                public void triggerLimit() {
                    ToastUtils.showShort(String.format(I18nUtils.getInstance(getBaseContext()).getString("ExceedSizeLimit"), (int) ConvertUtils.byte2MemorySize(finalFileSize, 1048576)));
                }
            });
            // Below API 21 only a single item can be picked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 选择最大数量
                creator.maxSelectable(1); // 选择最大数量
            } else {
                creator.maxSelectablePerMediaType(9, 1); // 选择最大数量 图片9，视频1
            }

            creator.forResult(EChatConstants.REQUEST_CODE_FROM_ALBUM); // 请求代码
        }
    }

    //------------------------ 压 缩 图 片 部 分 ------------------------

    private void compressFiles(String... filePaths) {
        compressFiles(true, filePaths);
    }

    /**
     * Compresses local image files; autoSend true sends each result as a chat message, false
     * queues it for upload. A null or empty list does nothing.
     */
    private void compressFiles(boolean autoSend, String... filePaths) {
        if (filePaths == null || filePaths.length == 0) {
            return;
        }
        String targetPath = PathUtils.getInternalAppCachePath();
        File file = new File(targetPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        compressList(Arrays.asList(filePaths), autoSend);
    }

    private void compressUris(Uri... uris) {
        compressUris(true, uris);
    }

    /**
     * Uri version of compressFiles with the same autoSend rule.
     */
    private void compressUris(boolean autoSend, Uri... uris) {
        if (uris == null || uris.length == 0) {
            return;
        }
        compressList(Arrays.asList(uris), autoSend);
    }

    private <T> void compressList(List<T> paths) {
        compressList(paths, true);
    }

    /**
     * Runs Luban on paths or Uris into the internal cache folder. Each result goes to the WebView
     * chooser when isMapAvailable is set, else to sendLocalImage or scheduleUpload with mediaType
     * 1. A failure reports upload error 1 and ends the pending request.
     */
    private <T> void compressList(List<T> paths, final boolean autoSend) {
        String targetPath = PathUtils.getInternalAppCachePath();
        File file = new File(targetPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Luban.with(this).load(paths).ignoreBy(2048)
                .setTargetDir(targetPath)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        dismissProgressDialog();
                        String url = file.getAbsolutePath();
                        // In chooser mode the file is registered with MediaStore so the WebView
                        // receives a content Uri.
                        if (isMapAvailable) {
                            cameraImageUri = findOrInsertImageUri(getApplicationContext(), url);
                            onFileChooserDismissed();
                        } else {
                            isActive = false;
                            if (autoSend) {
                                sendLocalImage(url);
                            } else {
                                scheduleUpload(url, 1);
                            }
                        }
                    }

                    // A Uri result is copied into the cache once (reused through urlMap) on a disk
                    // thread, and the copy's path is sent.
                    @Override
                    public void onSuccess(final Uri realPath) {
                        dismissProgressDialog();
                        if (isMapAvailable) {
                            cameraImageUri = realPath;
                            onFileChooserDismissed();
                        } else {
                            isActive = false;
                            appExecutors.diskIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    String cachedPath = getCachedPath(realPath);
                                    if (TextUtils.isEmpty(cachedPath)) {
                                        cachedPath = copyUriToCache(realPath);
                                        cachePath(realPath, cachedPath);
                                    }
                                    if (autoSend) {
                                        sendLocalImage(cachedPath);
                                    } else {
                                        scheduleUpload(cachedPath, 1);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.eTag("EChat_UI",e);
                        dismissProgressDialog();
                        // A failed compression still answers a waiting chooser, with whatever
                        // cameraImageUri holds.
                        if (isMapAvailable) {
                            onFileChooserDismissed();
                        }
                        reportUploadError(1);
                        isActive = false;
                    }
                }).launch();
    }

    /**
     * Created on first use with room for 100 entries; an ArrayMap grows beyond that when needed.
     */
    private ArrayMap<String, String> getPathCache() {
        if (urlMap == null) {
            urlMap = new ArrayMap<>(100);
        }
        return urlMap;
    }

    /**
     * 获取保存过uri对应的本地path
     */
    private String getCachedPath(Uri uri) {
        // Returns null for a Uri that was never cached.
        ArrayMap<String, String> map = getPathCache();
        return map.get(uri.toString());
    }

    /**
     * 缓存uri对应的本地path
     */
    private void cachePath(Uri uri, String path) {
        ArrayMap<String, String> map = getPathCache();
        map.put(uri.toString(), path);
    }

    /**
     * 将uri对应的文件保存到本地
     */
    private String copyUriToCache(Uri uri) {
        // Copies a content Uri into cache/Upload under the file's original name, taken from the
        // DATA column when the provider has one and from the Uri's last segment otherwise, and
        // returns the new path.
        File file;
        long t1 = System.currentTimeMillis();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String pathOriginal = null;
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                pathOriginal = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        String name = pathOriginal != null ? new File(pathOriginal).getName() : uri.getLastPathSegment();
        String pathOut = PathUtils.getInternalAppCachePath() + File.separator + "Upload" + File.separator + name;
        file = new File(pathOut);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            // Opens the Uri read-only through the content resolver; both streams are closed after
            // the copy.
            pfd = getContentResolver().openFileDescriptor(uri, "r");
            fis = new FileInputStream(pfd.getFileDescriptor());
        } catch (FileNotFoundException e) {
        }
        FileIOUtils.writeFileFromIS(file, fis);
        try {
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
        }
        try {
            if (pfd != null) {
                pfd.close();
            }
        } catch (IOException e) {
        }
        return pathOut;
    }

    /**
     * Dispatches every picker result by request code. The _NOT_MESSAGE codes queue uploads
     * (scheduleUpload, or compression with autoSend false); the others send chat messages; while
     * isMapAvailable is set, results go to the WebView chooser instead. Every branch ends in
     * onFileChooserDismissed unless it returns early.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result ends the picker state, so the next uploadMedia call is accepted.
        choosingFile = false;
        isActive = false;
        if (requestCode == EChatConstants.REQUEST_CODE_FROM_MAP_LOCATION) {
            if (resultCode == RESULT_OK) {
                MapPoi mapData;
                // A host map loader parses its own result; the built-in map returns a MapPoi in
                // extra_map_poi.
                if (EChatSDK.getInstance().getMapLoader() != null) {
                    mapData = EChatSDK.getInstance().getMapLoader().handleMapResult(requestCode, resultCode,
                            data);
                } else {
                    mapData = (MapPoi) data.getSerializableExtra("extra_map_poi");
                }
                EchatMessage<MapPoi> echatMessage = new EchatMessage<>();
                echatMessage.functionName = "location";
                echatMessage.value = mapData;
                loadJSFun(echatMessage.toJSONString());
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_CUSTOM_GALLARY || requestCode == EChatConstants.REQUEST_CODE_FROM_CUSTOM_CAMERA) {
            if (EChatSDK.getInstance().getMeidaLoader() != null) {
                // The loader returns one map per item with a picture key, a video key or both; an
                // item with neither stops the loop.
                List<Map<String, String>> list = EChatSDK.getInstance().getMeidaLoader().handleMediaResult(this,
                        requestCode, resultCode, data);
                LogUtils.iTag("EChat_UI", "custom media loader:", list);
                if (list != null && !list.isEmpty()) {
                    boolean isReady = true;
                    boolean isVideo = false;
                    for (Map<String, String> map : list) {
                        String image = map.get("picture");
                        String video = map.get("video");
                        if (!TextUtils.isEmpty(video)) {
                            isVideo = true;
                        } else if (!TextUtils.isEmpty(image)) {
                            isVideo = false;
                        } else {
                            isReady = false;
                        }
                        if (!isReady) {
                            if (isMapAvailable) {
                                onFileChooserDismissed();
                                return;
                            }
                            break;
                        }
                        // The first video ends the loop after it is handled, so one result sends
                        // at most one video.
                        if (isVideo) {
                            if (isMapAvailable) {
                               cameraImageUri =  findOrInsertVideoUri(this, video);
                               onFileChooserDismissed();
                            } else {
                                // Before API 29 the video path is checked and sent directly; from
                                // API 29 it becomes a MediaStore Uri first.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    int state = EChatPrivacyUtils.compareFileRules(video);
                                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                        // Without a thumbnail from the loader, one is made from
                                        // the video.
                                        if (TextUtils.isEmpty(image)) {
                                            image = EChatUtils.createThumbnailFromVideo(video);
                                        }
                                        sendLocalVideo(image, video);
                                    } else {
                                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                    }
                                } else {
                                    Uri uri = findOrInsertVideoUri(this, video);
                                    int state = EChatPrivacyUtils.compareFileRules(this, uri);
                                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                        String thumbnailPath = EChatUtils.createThumbnailFromVideo(this, uri);
                                        sendLocalVideoUri(Uri.fromFile(new File(thumbnailPath)), uri);
                                    } else {
                                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                    }
                                }
                            }
                            break;
                        } else {
                            if (isMapAvailable) {
                                cameraImageUri = findOrInsertImageUri(this, image);
                                onFileChooserDismissed();
                            } else {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    int state = EChatPrivacyUtils.compareFileRules(image);
                                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                        if (EChatUtils.isContent(image)) {
                                            compressUris(new Uri[]{Uri.parse(image)});
                                        } else {
                                            compressFiles(new String[]{image});
                                        }
                                    } else {
                                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                    }
                                } else {
                                    // From API 29, content and file sources are copied into
                                    // cache/Upload before the rules check, so compression reads
                                    // the app's own copy.
                                    String realPath = image;
                                    if (EChatUtils.isContent(image)) {
                                        Uri uri = Uri.parse(image);
                                        realPath = getCachedPath(uri);
                                        if (TextUtils.isEmpty(realPath)) {
                                            realPath = copyUriToCache(uri);
                                            cachePath(uri, realPath);
                                        }
                                    } else if (EChatUtils.isFile(image)) {
                                        File oldFile = new File(Uri.parse(image).getPath());
                                        String path = PathUtils.getInternalAppCachePath() + File.separator + "Upload" + File.separator + oldFile.getName();
                                        File newFile = new File(path);
                                        FileUtils.copyFile(oldFile, newFile);
                                        realPath = path;
                                    }
                                    int state = EChatPrivacyUtils.compareFileRules(realPath);
                                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                        compressFiles(new String[]{realPath});
                                    } else {
                                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (filePathCallbacks == null) {
                            return;
                        }
                    } else {
                        if (filePathCallback == null) {
                            return;
                        }
                    }
                    // Below API 21 the first selected path becomes the chooser result.
                    List<String> mSelected = Matisse.obtainPathResult(data);
                    if (!mSelected.isEmpty()) {
                        LogUtils.iTag("EChat_UI", "Gallery path: " + mSelected.get(0));
                        cameraImageUri = Uri.fromFile(new File(mSelected.get(0)));
                    }
                    onFileChooserDismissed();
                } else {
                    final List<Uri> imageResult = Matisse.obtainResult(data);
                    // Only the first Uri's type decides between video and image handling, so a
                    // mixed selection follows its first item.
                    final Set<MimeType> videoTypeSet = MimeType.ofVideo();
                    boolean shouldVideo = false;
                    try {
                        if (imageResult != null && !imageResult.isEmpty()) {
                            MimeType mimeType = null;
                            for (MimeType type : videoTypeSet) {
                                if (type.checkType(getContentResolver(), imageResult.get(0))) {
                                    mimeType = type;
                                    break;
                                }
                            }
                            shouldVideo = mimeType != null;
                        }
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }

                    if (shouldVideo) {
                        final List<String> imageResultPath = new ArrayList<>();
                        if (Matisse.obtainPathResult(data) != null) {
                            imageResultPath.addAll(Matisse.obtainPathResult(data));
                        }
                        // Video: the file path is checked below API 29 and the Uri from API 29,
                        // and a thumbnail is made before sending.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            String videoPath = imageResultPath.get(0);
                            int state = EChatPrivacyUtils.compareFileRules(videoPath);
                            if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                String thumbnailPath = EChatUtils.createThumbnailFromVideo(videoPath);
                                sendLocalVideo(thumbnailPath, videoPath);
                            } else {
                                ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                            }
                        } else {
                            Uri uri = imageResult.get(0);
                            int state = EChatPrivacyUtils.compareFileRules(this, uri);
                            if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                String thumbnailPath = EChatUtils.createThumbnailFromVideo(this, imageResult.get(0));
                                sendLocalVideoUri(Uri.fromFile(new File(thumbnailPath)), uri);
                            } else {
                                ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            final List<String> mSelected = new ArrayList<>();
                            if (Matisse.obtainPathResult(data) != null) {
                                mSelected.addAll(Matisse.obtainPathResult(data));
                            }
                            // Each selected image is checked separately; a rejected one shows the
                            // rule message and the rest continue.
                            if (mSelected.size() > 0) {
                                for (String string : mSelected) {
                                    int state = EChatPrivacyUtils.compareFileRules(string);
                                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                        compressFiles(new String[]{string});
                                    } else {
                                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                    }
                                }
                            }
                        } else {
                            final List<Uri> mSelected = Matisse.obtainResult(data);
                            if (mSelected != null && mSelected.size() > 0) {
                                for (Uri uri : mSelected) {
                                    int state = EChatPrivacyUtils.compareFileRules(this, uri);
                                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                        compressUris(new Uri[]{uri});
                                    } else {
                                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_CAMERA) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String filePath = null;
                // CameraActivity result codes as read here: 101 carries an image path, 102 a video
                // path with its thumbnail in the image path, 103 shows the camera permission hint.
                if (resultCode == 101) {
                    filePath = CameraActivity.getImagePath(data);
                }
                if (resultCode == 102) {
                    filePath = CameraActivity.getVideoPath(data);
                }
                if (resultCode == 103) {
                    ToastUtils.showShortSafe(I18nUtils.getInstance(this).getString("checkCameraPermission"));
                }
                if (!TextUtils.isEmpty(filePath)) {
                    cameraImageUri = Uri.fromFile(new File(filePath));
                }
                onFileChooserDismissed();
            } else {
                if (resultCode == 101) {
                    String filePath = CameraActivity.getImagePath(data);
                    if (!TextUtils.isEmpty(filePath)) {
                        if (EChatUtils.isContent(filePath)) {
                            compressUris(new Uri[]{Uri.parse(filePath)});
                        } else {
                            compressFiles(new String[]{filePath});
                        }
                    }
                    // An image returns before onFileChooserDismissed; compression answers any
                    // chooser later.
                    return;
                } else if (resultCode == 102) {
                    String thumbnailPath = CameraActivity.getImagePath(data);
                    String videoPath = CameraActivity.getVideoPath(data);
                    // Plain paths are checked as files; if either path is a content Uri, both are
                    // handled as Uris.
                    if (!EChatUtils.isContent(thumbnailPath) && !EChatUtils.isContent(videoPath)) {
                        int state = EChatPrivacyUtils.compareFileRules(videoPath);
                        if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                            sendLocalVideo(thumbnailPath, videoPath);
                        } else {
                            ToastUtils.showLongSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                        }
                    } else {
                        Uri uri = Uri.parse(videoPath);
                        int state = EChatPrivacyUtils.compareFileRules(this, Uri.parse(videoPath));
                        if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                            sendLocalVideoUri(Uri.parse(thumbnailPath), uri);
                        } else {
                            ToastUtils.showLongSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                        }
                    }
                }
                if (resultCode == 103) {
                    ToastUtils.showShortSafe(I18nUtils.getInstance(this).getString("checkCameraPermission"));
                }
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_CAMERA_NOT_MESSAGE) {
            if (resultCode == 101) {
                String filePath = CameraActivity.getImagePath(data);
                if (!TextUtils.isEmpty(filePath)) {
                    if (EChatUtils.isContent(filePath)) {
                        compressUris(false, new Uri[]{Uri.parse(filePath)});
                    } else {
                        compressFiles(false, new String[]{filePath});
                    }
                }
                return;
            } else if (resultCode == 102) {
                String thumbnailPath = CameraActivity.getImagePath(data);
                String videoPath = CameraActivity.getVideoPath(data);
                if (!EChatUtils.isContent(thumbnailPath) && !EChatUtils.isContent(videoPath)) {
                    int state = EChatPrivacyUtils.compareFileRules(videoPath);
                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                        // Queued uploads use mediaType 4 for video.
                        scheduleUpload(videoPath, 4);
                    } else {
                        ToastUtils.showLongSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                    }
                } else {
                    Uri uri = Uri.parse(videoPath);
                    int state = EChatPrivacyUtils.compareFileRules(this, Uri.parse(videoPath));
                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                        scheduleUpload(uri.toString(), 4);
                    } else {
                        ToastUtils.showLongSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                    }
                }
            }
            if (resultCode == 103) {
                ToastUtils.showShortSafe(I18nUtils.getInstance(this).getString("checkCameraPermission"));
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_ALBUM_NOT_MESSAGE) {
            if (resultCode == RESULT_OK && data != null) {
                final List<Uri> imageResult = Matisse.obtainResult(data);
                final Set<MimeType> videoTypeSet = MimeType.ofVideo();
                boolean shouldVideo = false;
                try {
                    if (imageResult != null && !imageResult.isEmpty()) {
                        MimeType mimeType = null;
                        for (MimeType type : videoTypeSet) {
                            if (type.checkType(getContentResolver(), imageResult.get(0))) {
                                mimeType = type;
                                break;
                            }
                        }
                        shouldVideo = mimeType != null;
                    }
                } catch (Exception e) {
                    LogUtils.eTag("EChat_UI", e);
                }

                if (shouldVideo) {
                    final List<String> imageResultPath = new ArrayList<>();
                    if (Matisse.obtainPathResult(data) != null) {
                        imageResultPath.addAll(Matisse.obtainPathResult(data));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String videoPath = imageResultPath.get(0);
                        int state = EChatPrivacyUtils.compareFileRules(videoPath);
                        if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                            scheduleUpload(videoPath, 4);
                        } else {
                            ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                        }
                    } else {
                        Uri uri = imageResult.get(0);
                        int state = EChatPrivacyUtils.compareFileRules(this, uri);
                        if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                            scheduleUpload(uri.toString(), 4);
                        } else {
                            ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        final List<String> mSelected = new ArrayList<>();
                        if (Matisse.obtainPathResult(data) != null) {
                            mSelected.addAll(Matisse.obtainPathResult(data));
                        }
                        if (mSelected.size() > 0) {
                            for (String string : mSelected) {
                                int state = EChatPrivacyUtils.compareFileRules(string);
                                if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                    compressFiles(false, new String[]{string});
                                } else {
                                    ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                }
                            }
                        }
                    } else {
                        final List<Uri> mSelected = Matisse.obtainResult(data);
                        if (mSelected != null && mSelected.size() > 0) {
                            for (Uri uri : mSelected) {
                                int state = EChatPrivacyUtils.compareFileRules(this, uri);
                                if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                    compressUris(false, new Uri[]{uri});
                                } else {
                                    ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_SYSTEM_GALARY_NOT_MESSAGE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // The system gallery result counts as video when its Uri text contains video, as
                // in a MediaStore video Uri.
                if (uri.toString().contains("video")) {
                    int state = EChatPrivacyUtils.compareFileRules(this, uri);
                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                        scheduleUpload(uri.toString(), 4);
                    } else {
                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                    }
                } else {
                    int state = EChatPrivacyUtils.compareFileRules(this, uri);
                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                        compressUris(false, new Uri[]{uri});
                    } else {
                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                    }
                }
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_SYSTEM_GALARY) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri.toString().contains("video")) {
                    int state = EChatPrivacyUtils.compareFileRules(this, uri);
                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                        String thumbnailPath = EChatUtils.createThumbnailFromVideo(this, uri);
                        sendLocalVideoUri(Uri.fromFile(new File(thumbnailPath)), uri);
                    } else {
                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                    }
                } else {
                    int state = EChatPrivacyUtils.compareFileRules(this, uri);
                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                        compressUris(new Uri[]{uri});
                    } else {
                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                    }
                }
            }
        }
        // Answers any WebView chooser still waiting; with none pending, nothing happens.
        onFileChooserDismissed();
    }



    /**
     * Builds a video message from file paths, naming each part after its file.
     */
    private void sendLocalVideo(String localThumbnailPath, String localVideoPath) {
        VideoLocalMsg videoLocalMsg = new VideoLocalMsg();
        videoLocalMsg.localThumbnailName = (new File(localThumbnailPath)).getName();
        videoLocalMsg.localThumbnailPath = localThumbnailPath;
        videoLocalMsg.localVideoName = (new File(localVideoPath)).getName();
        videoLocalMsg.localVideoPath = localVideoPath;
        videoLocalMsg.msgType = 1;
        videoLocalMsg.sendStatus = 1;
        sendVideoLocalMessage(videoLocalMsg);
    }

    /**
     * Uri version: both names are queried from their providers.
     */
    private void sendLocalVideoUri(Uri localThumbnailPath, Uri localVideoPath) {
        VideoLocalMsg videoLocalMsg = new VideoLocalMsg();
        videoLocalMsg.localThumbnailPath = localThumbnailPath.toString();
        videoLocalMsg.localVideoPath = localVideoPath.toString();
        videoLocalMsg.localVideoName = EChatUtils.queryUriFileName(this, localVideoPath);
        videoLocalMsg.localThumbnailName = EChatUtils.queryUriFileName(this, localThumbnailPath);
        videoLocalMsg.msgType = 1;
        videoLocalMsg.sendStatus = 1;
        sendVideoLocalMessage(videoLocalMsg);
    }

    /**
     * Same flow as sendLocalImage with type video_local and ft 4: prepareUpload to the page, an
     * upload session when connected, else sendStatus 3 and uploadProgress, then the message is
     * saved.
     */
    private void sendVideoLocalMessage(VideoLocalMsg videoLocalMsg) {
        WebSocketMessage webSocketMessage = MessageUtils.Model2WebSocketMessage(JsonUtil.toJSON(videoLocalMsg), "video_local",
                ChatCore.getInstance().getMessageGroupId(), videoLocalMsg.getClientFileId());
        String clientFileId = videoLocalMsg.getClientFileId();
        try {
            JSONObject prepareUploadObject = new JSONObject();
            prepareUploadObject.put("functionName", "prepareUpload");
            prepareUploadObject.put("value", JsonUtil.fromJson(JsonUtil.toJSON(videoLocalMsg)));
            loadJSConnectionFun(prepareUploadObject.toString());
            RequestUploadMsg requestUploadMsg = new RequestUploadMsg();
            requestUploadMsg.setEt(requestUploadMsg.getEt());
            requestUploadMsg.ft = 4;
            requestUploadMsg.clientFileId = clientFileId;
            requestUploadMsg.uploadServiceType = ChatCore.getInstance().getServiceState();
            if (isChatAvailable()) {
                connectService.startSession(JsonUtil.toJSON(requestUploadMsg));
            } else {
                videoLocalMsg.sendStatus = 3;
                final JSONObject uploadObject1 = new JSONObject();
                uploadObject1.put("functionName", "uploadProgress");
                uploadObject1.put("value", JsonUtil.fromJson(JsonUtil.toJSON(videoLocalMsg)));
                loadJSConnectionFun(uploadObject1.toString());
                webSocketMessage.setData(JsonUtil.toJSON(videoLocalMsg));
            }
            ChatCore.getInstance().getWebSocketMessageRepository().save(webSocketMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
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

    private static final String TAG = "EChat_UI";

    /**
     * Opens the camera for a WebView file input or an uploadMedia camera or record request; the
     * built-in camera answers under REQUEST_CODE_FROM_CAMERA.
     */
    private void openCamera2() {
        boolean isOpenCamera = false;
        // A media loader that opens the camera itself (REQUEST_CODE_FROM_CUSTOM_CAMERA) replaces
        // the built-in CameraActivity. If it throws or returns false, the built-in flow runs.
        if (EChatSDK.getInstance().getMeidaLoader() != null) {
            try {
                isOpenCamera = EChatSDK.getInstance().getMeidaLoader().openCamera(this, EChatConstants.REQUEST_CODE_FROM_CUSTOM_CAMERA);
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
            }
        }
        if (isOpenCamera) {
            return;
        }

        PermissionUtils.permission(Manifest.permission_group.STORAGE, Manifest.permission_group.CAMERA, Manifest.permission_group.MICROPHONE).rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
            }
        }).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                Intent camera = new Intent(EChatChatActivity.this, CameraActivity.class);
                long uploadFileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
                // 未配置时默认 5MB
                long maxUploadFileSize = uploadFileSize == 0 ? EChatConstants.DEFAULT_UPLOAD_SIZE : uploadFileSize;
                // Size limit in bytes: DEFAULT_UPLOAD_SIZE is 5 × 1024 × 1024. Any nonzero configured value,
                // including a negative one, is passed on unchanged.
                camera.putExtra("extra_size", maxUploadFileSize);
                startActivityForResult(camera, EChatConstants.REQUEST_CODE_FROM_CAMERA);
            }

            @Override
            public void onDenied() {
                isActive = false;
                DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
            }
        }).request();
    }

    /**
     * ACTION_VIEW on a tel: Uri shows the dialer with the number filled in and does not place the
     * call, so no call permission is needed.
     */
    private void dialPhone(String phoneNum) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    /**
     * Sends the whole mailto: URL with ACTION_SENDTO; when no mail app can handle it, the error is
     * only logged.
     */
    private void sendEmail(String email) {
        try {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse(email));
            startActivity(data);
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
        }
    }

    /**
     * Starts DownloadService for the page's identityKey and downloadType when storage is granted;
     * otherwise asks and, on grant, calls itself again.
     */
    private void downloadFile(final String downloadValue, final int downloadType, final int isNeedOpen) {

        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //下载
            DownloadService.startDownload(EChatChatActivity.this, downloadValue, downloadType);
            return;
        }
        PermissionUtils.permission(Manifest.permission_group.STORAGE).rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
            }
        }).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                downloadFile(downloadValue, downloadType, isNeedOpen);
            }

            @Override
            public void onDenied() {
                DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
            }
        }).request();
    }

    /**
     * On a disk thread, marks each stored downloaded-file message (msgType 2) for clientFileId
     * with loadStatus 3, saves it and cancels the request for its remote url.
     */
    private void cancelDownload2(final String clientFileId) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                for (WebSocketMessage message : ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(clientFileId)) {
                    LocalMsg localMsg = JsonUtil.toBean(message.getData(), FileLocalMsg.class);
                    if (localMsg.getClientFileId().equals(clientFileId) && localMsg.msgType == 2) {
                        FileLocalMsg fileLocalMsg = (FileLocalMsg) localMsg;
                        fileLocalMsg.loadStatus = 3;
                        message.setData(JsonUtil.toJSON(fileLocalMsg));
                        ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(message);
                        RequestUtils.getInstance(EChatChatActivity.this).cancelDownload(fileLocalMsg.remoteFileUrl);
                    }
                }
            }
        });
    }

    /**
     * Stops loading, clears history, form data and cache including disk files, then reloads; menu
     * item id 2 triggers it.
     */
    private void reloadWebView() {
        getWebView().stopLoading();
        getWebView().clearHistory();
        getWebView().clearFormData();
        getWebView().clearCache(true);
        getWebView().reload();
    }

    /**
     * A full-screen video consumes the back press first; otherwise the screen closes. Legacy mode
     * first tells the page the visitor went offline.
     */
    @Override
    public void onBackPressed() {
        if (isLegacyAndroid) {
            callJs("EchatActiveOffline", null);
        }

        try {
            if (JZVideoPlayer.backPress()) {
                return;
            }
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.echat_menu_close, menu);
        return true;
    }

    /**
     * Applies isOptionsMenuShown each time setOptionsMenuVisible invalidates the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_close).setVisible(isOptionsMenuShown);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item only asks the page to close the chat; no native action follows here.
        if (item.getItemId() == R.id.action_close) {
            loadJSFun(EchatMessage.of("closeChat").toJSONString());

        } else if (item.getItemId() == 2) {
            reloadWebView();

        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (item.getItemId() == 22) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                    LogUtils.wTag(TAG, "Job Info ：" + jobInfo.toString());
                }
            }
        }
        return true;
    }

    private boolean hasStoragePermission() {
        return PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Queues a DownloadManager download into public Downloads, named by URLUtil.guessFileName from
     * the url, Content-Disposition and mime type. The id is not kept, so DownloadCompleteReceiver
     * opens the file once it finishes.
     */
    private void downloadToDownloads(String url, String contentDisposition, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(true);
        }
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        String guessFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setTitle("下载" + guessFileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessFileName);
        DownloadManager download = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        download.enqueue(request);
    }

    /**
     * Queues a download into public DCIM under fileName; the id is kept so completion only shows a
     * toast.
     */
    private void downloadToDcim(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(true);
        }
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("下载：" + fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, fileName);
        request.allowScanningByMediaScanner();
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        long download = downloadManager.enqueue(request);
        downloadIds.add(download);

    }


    /**
     * Opens a finished download by id: only a STATUS_SUCCESSFUL row with a local Uri is opened,
     * using the row's media type.
     */
    private void openCompletedDownload(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // 获取文件路径
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                if (localUri != null) {
                    openFile(this,Uri.parse(localUri), mediaType);
                }
            }
        }
        cursor.close();

    }

    /**
     * file: Uris become content Uris through the app's .echatprovider FileProvider, because
     * handing a file Uri to another app throws FileUriExposedException from API 24. With no app to
     * open it, a toast shows.
     */
    private void openFile(Context context,Uri fileUri, String mediaType) {
        if (fileUri != null) {
            if ("file".equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                fileUri = FileProvider.getUriForFile(this, context.getPackageName() + ".echatprovider", file);
            }
            Intent fileIntent = new Intent(Intent.ACTION_VIEW);
            fileIntent.setDataAndType(fileUri, mediaType);
            fileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(fileIntent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showLong("打开文件错误");
            }
        }
    }

    /**
     * Posts to the main thread because the bridge's setTitle and onReceivedTitle can arrive off
     * it.
     */
    private void setTitle(final String title) {
        LogUtils.iTag(TAG, String.format("setTitle:%s", title));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    /**
     * Set when the page sends pageReady; MSG_CONNECT and the page check wait for it.
     */
    private boolean isPageReady;

    /**
     * True only when the last chat ended without being viewed and its unread status is 1 or 0; any
     * other status, or a last chat that was viewed, gives false.
     */
    private boolean hasUnreadMessage() {
        boolean isLastChatNoView = ChatCore.isLastEndChatNoView();
        if (isLastChatNoView) {
            int hasUnreadMsg = ChatCore.getInstance().getUnreadStatus();
            if (hasUnreadMsg == 1) {
                LogUtils.iTag(TAG, "checkHasUnreadMessage have unread msg and last chat nomarl close");
                return true;
            } else if (hasUnreadMsg == 0) {
                LogUtils.iTag(TAG, "checkHasUnreadMessage have unread mark isn't init!!!");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Statuses 2, 4, 6, 7, 8, 10 and 11 count as an active session.
     */
    private void updateChatState() {
        hasActiveSession = ChatCore.getInstance().getChatStatus() == 2
                || ChatCore.getInstance().getChatStatus() == 4
                || ChatCore.getInstance().getChatStatus() == 6
                || ChatCore.getInstance().getChatStatus() == 8
                || ChatCore.getInstance().getChatStatus() == 11
                || ChatCore.getInstance().getChatStatus() == 10
                || ChatCore.getInstance().getChatStatus() == 7;
    }

    /**
     * Reads the connection state from ChatManager, not from connectService, so it works before the
     * binding completes.
     */
    private boolean isChatAvailable() {
        return ChatManager.getInstance().isConnected();
    }

    /**
     * Checks the microphone by recording: an 8000 Hz mono 16-bit AudioRecord with the minimum
     * buffer is started and read for 80 × 8 = 640 bytes. A thrown exception, a state other than
     * recording, or a read of 0 or fewer bytes gives false. The recorder is released on every
     * path.
     */
    private static boolean canRecordAudio() {
        int frequency = 8000;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
        int inBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, EncodingBitRate);
        int bufferReadResult;
        byte[] buffer = new byte[80 * 8];
        AudioRecord mAudioRecord = null;
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, frequency, channelConfiguration, EncodingBitRate, inBufferSize);
            mAudioRecord.startRecording();
        } catch (Exception e) {
            if (mAudioRecord != null) {
                mAudioRecord.release();
            }
            return false;
        }
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
            mAudioRecord.release();
            return false;
        }
        bufferReadResult = mAudioRecord.read(buffer, 0, buffer.length);
        if (bufferReadResult <= 0) {
            mAudioRecord.stop();
            mAudioRecord.release();
            return false;
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        return true;
    }

    @Override
    public void onBridgeEvent(String s) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * On a connectivity change the page gets the network type as networkChange through
     * loadJSConnectionFun and isNetworkConnected 1 or 0 through loadJSFun.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                final NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadJSConnectionFun(EchatMessage.of("networkChange", networkType.name()).toJSONString());
                    }
                });
                // Updated before the second post runs; the runnable reads the field when it
                // executes.
                isNetworkAvailable = NetworkUtils.isConnected();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("functionName", "isNetworkConnected");
                            object.put("value", isNetworkAvailable ? 1 : 0);
                        } catch (JSONException e) {
                        }
                        loadJSFun(object.toString());
                    }
                });
            }
        }
    }

    class WebViewJsBridge implements WebViewJavascriptBridge {

        private WebviewBridgeCallback bridgeCallback;

        public WebViewJsBridge(WebviewBridgeCallback bridgeCallback) {
            LogUtils.iTag(TAG, "create EChatBridge object");
            this.bridgeCallback = bridgeCallback;
        }

        /**
         * Connection commands from the page. The boolean goes back to the page: registChatAction
         * returns the service's answer (false on error), every other command true.
         */
        @JavascriptInterface
        @Override
        public boolean callEchatNativeConnect(final String msg) {
            LogUtils.iTag(TAG, "get callEchatNativeConnect msg：" + msg);

            // A message without functionName leaves it empty, which matches no case.
            JSONObject jsonObject = JsonUtil.fromJson(msg);
            String functionName = "";

            try {
                functionName = jsonObject.getString("functionName");
            } catch (JSONException e) {
                LogUtils.eTag(TAG, e);
            }

            switch (functionName) {

                case "registChatAction":
                    try {
                        String action = jsonObject.getString("value");
                        return connectService.registerChatAction(action);
                    } catch (Exception e) {
                        LogUtils.iTag(TAG, " regist 109 fail:", e);
                    }
                    return false;

                // startChat, restartChat and connectToGetUnread first show a connecting dialog
                // with its timeout check, then mark ChatCore ready and call the service.
                case "startChat":
                    LogUtils.iTag(TAG, " startChat");
                    bridgeCallback.handleDialogAction("startChat");
                    ChatCore.getInstance().setReady(true);
                    try {
                        connectService.connect();
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e.getMessage());
                    }
                    break;
                case "restartChat":
                    bridgeCallback.handleDialogAction("restartChat");
                    // restartChat also clears the unviewed-end flag and sets status 0, so
                    // updateTitleBar takes the isContinueChat branch and shows the waiting title.
                    ChatCore.setLastEndChatNoView(false);
                    ChatCore.getInstance().setReady(true);
                    ChatCore.getInstance().setChatStatus(0, false);
                    isContinueChat = true;
                    updateTitleBar();

                    try {
                        connectService.restart();
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e.getMessage());
                    }

                    break;
                case "connectToGetUnread":
                    bridgeCallback.handleDialogAction("connectGetUnread");
                    ChatCore.getInstance().setReady(true);
                    try {
                        connectService.connect();
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e.getMessage());
                    }
                    break;
                case "getUnReadMessage":
                    try {
                        connectService.getUnreadMessage();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "queryTalkIDs":
                    try {
                        connectService.queryTalkIds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "removeLoading":
                    // Lets the page end the loading dialog and stop both checks through
                    // handleProgressAction.
                    bridgeCallback.handleProgressAction("stop");
                    break;
                case "loadPreHistory":
                    // If value lacks baseTalkId or talkType, they stay null and are passed to the
                    // service as they are.
                    String baseTalkId = null;
                    String talkType = null;
                    try {
                        JSONObject msgJo = jsonObject.getJSONObject("value");
                        baseTalkId = msgJo.getString("baseTalkId");
                        talkType = msgJo.getString("talkType");
                    } catch (Exception e) {
                    }
                    try {
                        connectService.loadPreHistory(baseTalkId, talkType);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    break;
                case "disconnect":
                    try {
                        connectService.disconnect();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "disconnect WebSocket fail: ", e);
                    }
                    break;
                case "sendMessage":
                    String msgData = "";
                    try {
                        msgData = jsonObject.getString("value");
                    } catch (JSONException e) {
                        LogUtils.eTag(TAG, e);
                        break;
                    }
                    // An empty value is answered with true without calling the service.
                    if (TextUtils.isEmpty(msgData)) {
                        return true;
                    }
                    try {
                        connectService.sendMessage(msgData);
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e);
                    }
                    break;
                case "resendFile":
                    try {
                        String resendFileParam = jsonObject.getString("value");
                        connectService.resendFile(resendFileParam);
                    } catch (JSONException e) {
                    } catch (Exception e) {
                    }
                    break;
                // MSG_CONNECT is sent only when none is already queued, so repeated pageReady
                // calls do not stack it.
                case "pageReady":
                    // Recorded before MSG_CONNECT runs, since that check reads it.
                    isPageReady = true;

                    if (!handler.hasMessages(MSG_CONNECT)) {
                        handler.sendEmptyMessage(MSG_CONNECT);
                    }
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            loadJSFun(EchatMessage.of("isGaodeMapExist", String.valueOf(ChatCore.getInstance().isAmapAvailable())).toJSONString());

                        }
                    });
                    // value.history.data is copied into the stored MessageRules, replacing only
                    // its history: value {history: {data: [...]}} becomes {history: [...]} before
                    // parsing. A value without history throws and is only logged.
                    try {
                        JSONObject jsonMsg = jsonObject.optJSONObject("value");
                        JSONArray history = jsonMsg.optJSONObject("history").optJSONArray("data");
                        JSONObject jo = new JSONObject();
                        jo.put("history", history);

                        if (!TextUtils.isEmpty(jo.toString())) {
                            MessageRules mr = JsonUtil.toBean(jo.toString(), MessageRules.class);
                            if (mr.history != null) {
                                MessageRules storedRules = ChatConfigStore.getMessageRules();
                                storedRules.history = mr.history;// 覆盖数据
                                ChatConfigStore.saveMessageRules(storedRules);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e, jsonObject);
                    }
                    break;
                // Chat file downloads go through DownloadService by identityKey.
                case "downloadFile":
                    try {
                        JSONObject downLoad = jsonObject.getJSONObject("value");
                        String downloadValue = downLoad.getString("identityKey");
                        int downloadType = downLoad.optInt("downloadType");
                        int isNeedOpen = downLoad.optInt("isNeedOpen");
                        downloadFile(downloadValue, downloadType, isNeedOpen);
                    } catch (JSONException e) {
                    }
                    break;
                // Cancels by clientFileId through cancelDownload2; callEchatNative's
                // cancelDownloadFile cancels by fileUrl instead.
                case "cancelDownloadFile":
                    try {
                        JSONObject downLoad = jsonObject.getJSONObject("value");
                        String downloadValue = downLoad.getString("identityKey");
                        cancelDownload2(downloadValue);
                    } catch (JSONException e) {
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * General page commands. Most answer null; getLan returns the config's language or the
         * app's, and getDataHost the server URL.
         */
        @Override
        @JavascriptInterface
        public String callEchatNative(String msg) {
            String functionName = "";
            String value = "";

            // value keeps the raw text of the value field, even for objects; cases that need an
            // object read jsonObject again.
            JSONObject jsonObject = JsonUtil.fromJson(msg);

            try {
                functionName = jsonObject.getString("functionName");
                if (jsonObject.has("value")) {
                    value = jsonObject.getString("value");
                }
            } catch (JSONException e) {
                LogUtils.eTag("EChat_UI", e);
            }
            LogUtils.iTag("EChat_UI", " get callEchatNative function: " + functionName);
            switch (functionName) {
                case "destoryView":
                    finishOnUiThread();
                    break;
                case "newMsg":
                    bridgeCallback.onBridgeEvent(value);
                    break;
                case "jumpToUrl":
                    final String targetUrl = jsonObject.optString("value");
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            getWebView().loadUrl(targetUrl);
                        }
                    });
                    break;
                case "chatStaffInfo":
                    updateStaffNickName(value);
                    break;
                case "uploadMedia":
                    // A second request while a picker is open is dropped; results, denials and
                    // compression clear isActive.
                    if (isActive) {
                        return null;
                    }
                    isActive = true;
                    switch (value) {
                        case "camera":
                            // 拍照
                            bridgeCallback.handleStatusCode(20001);
                            break;
                        case "gallery":
                            // 相册
                            bridgeCallback.handleStatusCode(20002);
                            break;
                        case "record":
                            bridgeCallback.handleStatusCode(20003);
                            break;
                    }
                    break;

                case "uploadMediaV2":
                    if (isActive) {
                        return null;
                    }
                    isActive = true;
                    // Parameters: type (camera, gallery or all), requestType, isSave (1 sends
                    // picked media as chat messages, otherwise it is queued for upload), maxNum,
                    // and an optional work-order token and nonce used by the token request.
                    JSONObject mediaParam = JsonUtil.fromJson(value);
                    String mediaType = mediaParam.optString("type");
                    int requestType = mediaParam.optInt("requestType");
                    int isSave = mediaParam.optInt("isSave");
                    boolean canSave = isSave == 1 ? true : false;
                    int maxNum = mediaParam.optInt("maxNum");

                    String workOrderToken = mediaParam.optString("token");
                    String workOrderNonce = mediaParam.optString("nonce");

                    // The work-order token is replaced only when both token and nonce are present.
                    if (!TextUtils.isEmpty(workOrderToken)
                            && !TextUtils.isEmpty(workOrderNonce)) {

                        WorkOrderToken tokenObj = new WorkOrderToken(workOrderToken, workOrderNonce);
                        ChatCore.getInstance().setWorkOrderToken(tokenObj);

                    }

                    // maxNum 0 is rejected with error type 0.
                    if (maxNum == 0) {
                        isActive = false;
                        reportUploadError(0);
                        return null;
                    }
                    if ("camera".equals(mediaType) || "gallery".equals(mediaType)
                            || "all".equals(mediaType)) {
                        openMediaPicker(mediaType, requestType, canSave, maxNum);
                        // all reaches openMediaPicker, which opens a picker only for camera and
                        // gallery, so isActive is cleared at once.
                        if ("all".equals(mediaType)) {
                            isActive = false;
                        }
                    } else {
                        isActive = false;
                        reportUploadError(0);
                    }
                    break;
                case "visitorStartSendMsg":
                    MessageUtils.handleUpdateLastMsg(value, 1);
                    break;
                case "updateLocalMsg":
                    try {
                        connectService.registerListener(value);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    break;
                case "queuePostion":
                    break;
                case "callBack":
                    break;
                case "getVisitorId":
                    // The page names its callback in the callback field; callJsFunction runs it
                    // with the visitor data.
                    String visitorIdCallback = jsonObject.optString("callback");
                    callJsFunction(visitorIdCallback);
                    break;
                case "setVisitorId":
                    // Only non-empty fields and a nonzero companyId overwrite ChatCore; metaData
                    // and myData are also saved in SDKGlobeData.
                    JSONObject ret = jsonObject.optJSONObject("value");

                    long companyId = ret.optLong("companyId", 0);
                    String encryptVid = ret.optString("encryptVID");
                    String rasterVid = ret.optString("visitorId");
                    String metaData = ret.optString("metaData");
                    String myData = ret.optString("myData");
                    SDKGlobeData sdkGlobe = ChatConfigStore.getSDKGlobeData();
                    if(companyId != 0){
                        ChatCore.getInstance().setCompanyId(companyId);
                    }
                    if (!TextUtils.isEmpty(encryptVid)) {
                        ChatCore.getInstance().setEncryptVid(encryptVid);
                    }
                    if (!TextUtils.isEmpty(rasterVid)) {
                        ChatCore.getInstance().setVisitorId(rasterVid);
                    }
                    if (!TextUtils.isEmpty(metaData)) {
                        ChatCore.getInstance()
                                .getChatParamConfig()
                                .setMetaData(metaData);
                        sdkGlobe.metaData = metaData;
                    }
                    if (!TextUtils.isEmpty(myData)) {
                        ChatCore.getInstance()
                                .getChatParamConfig()
                                .setMyData(myData);
                        sdkGlobe.myData = myData;
                    }
                    ChatConfigStore.saveSDKGlobeData(sdkGlobe);
                    break;
                case "visitorEvaluate":
                    if (TextUtils.isEmpty(value)) {
                        break;
                    }
                    String[] ratingChats = value.split("-");
                    // the parts are read, but no value needs handling here
                    switch (ratingChats[0]) {
                        case "1":
                            break;
                        case "0":
                            break;
                    }

                    switch (ratingChats[1]) {
                        case "1":
                        case "2":
                            break;
                    }
                    break;
                case "chatStatus":
                    LogUtils.iTag("EChat_UI", " ChatStatus:" + value);
                    // The title updates before the value is inspected; an end status has the form
                    // end-x-y, so end-1-0 splits into [end, 1, 0].
                    chatStatus = value;
                    updateTitleBar();
                    // the status values need no handling beyond the title update
                    switch (value) {
                        case "leaveToService":
                            break;
                        case "leaveToUrl":
                            break;
                        case "chatting":
                            break;
                        case "waiting":
                            break;
                        case "leaveDisabled":
                            break;
                    }
                    if (value.startsWith("end")) {
                        String[] values = value.split("-");
                        switch (values[1]) {
                            case "0":
                                break;
                            case "1":
                                break;
                            case "2":
                                break;
                            case "5":
                                break;
                            case "6":
                                break;
                            case "8":
                                break;
                        }
                        switch (values[2]) {
                            case "1":
                            case "0":
                                break;
                        }
                    }
                    break;
                case "getLan":
                    try {
                        String language = EChatPrivacyUtils.getLanguage(EChatChatActivity.this);
                        ChatParamConfig config = ChatCore.getInstance().getChatParamConfig();
                        // The config's language wins; an empty one falls back to the app's current
                        // language.
                        return !TextUtils.isEmpty(config.getLan()) ? config.getLan() : language;
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI",e);
                    }
                    break;
                case "getDataHost":
                    // Returned directly to the page as the call's result.
                    return ChatCore.getInstance().getServerUrl();
                case "changeCloseBtnStatus":
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            // 1 shows the close item; any other number hides it.
                            final boolean isClose = Integer.parseInt(value) == 1;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setOptionsMenuVisible(isClose);
                                }
                            });
                        } catch (NumberFormatException e) {
                            // a non-numeric status is ignored
                        }
                    }
                    break;
                case "cancelDownloadFile":

                    try {
                        JSONObject params = jsonObject.getJSONObject("value");
                        final String fileUrl = params.getString("fileUrl");
                        if (TextUtils.isEmpty(fileUrl)) {
                            return null;
                        }
                        Runnable downloadTask = new Runnable() {
                            @Override
                            public void run() {
                                RequestUtils.getInstance(EChatChatActivity.this)
                                        .cancelDownload(fileUrl);
                            }
                        };
                        // Cancelling runs on the network thread.
                        appExecutors.networkIO().execute(downloadTask);
                    } catch (JSONException e) {

                    }

                    break;
                case "downloadFile":

                    try {
                        JSONObject params = jsonObject.getJSONObject("value");

                        // All four fields are required: getString and getLong throw for a missing
                        // one and end the case; an empty name, url or identity returns early.
                        String name = params.getString("fileName");
                        final String url = params.getString("fileUrl");
                        final String identity = params.getString("fileIdentity");
                        long fileSize = params.getLong("fileSize");

                        if (TextUtils.isEmpty(url)) {
                            return null;
                        }

                        if (TextUtils.isEmpty(identity)) {
                            return null;
                        }

                        if (TextUtils.isEmpty(name)) {
                            return null;
                        }

                        // Keeps the extension from the last dot: report.v2.pdf gives .pdf, and a
                        // name without a dot gives none.
                        int extensionIndex = name.lastIndexOf(".");
                        String fileFormat = extensionIndex >= 0 ? name.substring(extensionIndex) : "";

                        // The stored name is MD5(identity) plus the extension, so one file
                        // identity always maps to the same path.
                        final String realName = EncryptUtils.encryptMD5ToString(identity) + fileFormat;
                        File file = new File(PathUtils.getExternalDownloadsPath(), realName);
                        // A file already there with the expected size is reported at once with
                        // code 0.
                        if (file.exists() && file.length() == fileSize) {
                            JSONObject toJs = new JSONObject();
                            toJs.put("functionName", "handleDownloadFile");
                            JSONObject value2 = new JSONObject();
                            value2.put("fileIdentity", identity);
                            value2.put("code", 0);
                            value2.put("message", "本地已存在");
                            value2.put("realFilePath", file.getAbsolutePath());
                            toJs.put("value", value2);
                            //调用js
                            loadJSFun(toJs.toString());
                            return null;
                        }

                        Runnable downloadTask = new Runnable() {
                            @Override
                            public void run() {
                                RequestUtils.getInstance(EChatChatActivity.this)
                                        .downLoadFile(url, realName,
                                                PathUtils.getExternalDownloadsPath(),
                                                new RequestUtils.ReqProgressCallBack() {

                                                    @Override
                                                    public void onReqSuccess(Object result) {
                                                        onDownloadSuccess((File) result);
                                                    }

                                                    // Success and failure are reported as
                                                    // handleDownloadFile with code 0 or 1; progress goes
                                                    // as handleDownloadFileProgress with total and
                                                    // current bytes.
                                                    void onDownloadSuccess(File file) {
                                                        try {
                                                            JSONObject toJs = new JSONObject();
                                                            toJs.put("functionName", "handleDownloadFile");
                                                            JSONObject value = new JSONObject();
                                                            value.put("fileIdentity", identity);
                                                            value.put("code", 0);
                                                            value.put("message", "下载成功");
                                                            value.put("realFilePath", file.getAbsolutePath());
                                                            toJs.put("value", value);
                                                            //调用js
                                                            loadJSFun(toJs.toString());
                                                        } catch (JSONException e) {
                                                        }
                                                    }

                                                    void onDownloadFailed(String msg) {
                                                        try {
                                                            JSONObject toJs = new JSONObject();
                                                            toJs.put("functionName", "handleDownloadFile");
                                                            JSONObject value = new JSONObject();
                                                            value.put("code", 1);
                                                            value.put("fileIdentity", identity);
                                                            value.put("message", msg);
                                                            toJs.put("value", value);
                                                            //调用js
                                                            loadJSFun(toJs.toString());
                                                        } catch (JSONException e) {
                                                        }
                                                    }


                                                    @Override
                                                    public void onReqFailed(String errorMsg) {
                                                        onDownloadFailed(errorMsg);
                                                    }

                                                    @Override
                                                    public void onProgress(long total, long current) {
                                                        try {
                                                            JSONObject toJs = new JSONObject();
                                                            toJs.put("functionName",
                                                                    "handleDownloadFileProgress");
                                                            JSONObject value = new JSONObject();
                                                            value.put("fileIdentity", identity);
                                                            value.put("total", total);
                                                            value.put("current", current);
                                                            toJs.put("value", value);
                                                            //调用js
                                                            loadJSFun(toJs.toString());
                                                        } catch (JSONException e) {
                                                        }
                                                    }
                                                });
                            }
                        };
                        appExecutors.networkIO().execute(downloadTask);
                    } catch (JSONException e) {

                    }

                    break;
                case "downloadFileInWeb":
                    // value.value holds the URL; the saved name is what follows the last attname=
                    // (8 characters), so ?attname=a.pdf gives a.pdf.
                    JSONObject v = jsonObject.optJSONObject("value");
                    String url = v.optString("value");

                    if (url.startsWith("http")) {
                        final String fileName = url.substring(url.lastIndexOf("attname=") + 8);
                        File fileAll = new File(PathUtils.getExternalDownloadsPath(), fileName);
                        // Canonical paths keep a name such as ../x from leaving the Downloads
                        // folder; such a name shows saveFail.
                        if (!isInDirectory(PathUtils.getExternalDownloadsPath(), fileAll)) {
                            ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveFail"));
                            break;
                        }
                        // An older file with the same name is deleted first so the download writes
                        // a fresh one.
                        if (fileAll.exists()) {
                            FileUtils.delete(fileAll);
                        }
                        Runnable downloadTask = new Runnable() {
                            @Override
                            public void run() {
                                appExecutors.mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgressDialog(
                                                I18nUtils.getInstance(getBaseContext())
                                                        .getString("downloading"));
                                    }
                                });
                                RequestUtils.getInstance(EChatChatActivity.this)
                                        .downLoadFile(url, fileName,
                                                PathUtils.getExternalDownloadsPath(),
                                                new RequestUtils.ReqProgressCallBack() {

                                                    @Override
                                                    public void onReqSuccess(Object result) {
                                                        handleDownloadedFile((File) result);
                                                    }

                                                    public void handleDownloadedFile(File file) {
                                                        appExecutors.mainThread().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissProgressDialog();
                                                            }
                                                        });

                                                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                                                        // After a successful download the file is opened
                                                        // straight away.
                                                        EChatUtils.openFile(EChatChatActivity.this, file.getAbsolutePath());
                                                    }

                                                    @Override
                                                    public void onReqFailed(String errorMsg) {
                                                        appExecutors.mainThread().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissProgressDialog();
                                                            }
                                                        });
                                                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveFail"));
                                                    }

                                                    @Override
                                                    public void onProgress(long current, long total) {
                                                    }
                                                });
                            }
                        };
                        appExecutors.networkIO().execute(downloadTask);
                    } else {
                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveFail"));
                    }


                    break;
                case "openFile":
                    try {
                        JSONObject openFileValue = jsonObject.getJSONObject("value");
                        LogUtils.wTag("EChat_UI", "openFile value:" + openFileValue.toString());
                        // Missing fields become empty strings; openDownloadedFile then sees an
                        // empty path, which does not exist, and searches the stored messages.
                        String identityKey = openFileValue.optString("identityKey", "");
                        String clientFileId = openFileValue.optString("clientFileId", "");
                        String localFile = openFileValue.optString("localFile", "");
                        bridgeCallback.openDownloadedFile(identityKey, clientFileId, localFile);
                    } catch (JSONException e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    break;
                case "dialog":
                    // A failed parse here and in the cases below passes null, which each handler
                    // ignores.
                    DialogMessage message = null;
                    try {
                        message = DialogMessage.parseObject(value);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    bridgeCallback.showMessageDialog(message);
                    break;
                case "toast":
                    ToastMessage toastMessage = null;
                    try {
                        toastMessage = ToastMessage.parseObject(value);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    bridgeCallback.showToast(toastMessage);
                    break;
                case "getNetworkType":
                    bridgeCallback.requestNetworkType();
                    break;
                case "video":
                    VideoMessage videoMessage = null;
                    try {
                        videoMessage = VideoMessage.parseObject(value);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    bridgeCallback.playVideo(videoMessage);
                    break;
                case "previewImage":
                    PreViewImageMesage previewImageMessage = null;
                    try {
                        previewImageMessage = PreViewImageMesage.parseObject(value);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    bridgeCallback.showPreviewImages(previewImageMessage);
                    break;
                case "map":
                    bridgeCallback.openLocationMap();
                    break;
                case "voice":
                    VoiceMessage voiceMessage = null;
                    try {
                        voiceMessage = VoiceMessage.parseObject(value);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    bridgeCallback.handleVoiceMessage(voiceMessage);
                    break;
                case "dismissDialog":
                    dismissAlertDialog();
                    break;
                case "setTitle":
                    String titleValue = jsonObject.optString("value");
                    setTitle(titleValue);
                    break;
                case "openUrl":
                    try {
                        JSONObject openURLValue = jsonObject.getJSONObject("value");
                        String urlStr = openURLValue.getString("url");
                        String openType = openURLValue.getString("openType");
                        // registerBridge becomes handleUrlOpen's viewType and isCanOtherHandle its
                        // openType; both default to 0.
                        int registerBridge = openURLValue.optInt("registerBridge", 0);
                        int isCanOtherHandle = openURLValue.optInt("isCanOtherHandle", 0);
                        bridgeCallback.handleUrlOpen(urlStr,openType,registerBridge,isCanOtherHandle);
                    } catch (JSONException e) {
                        LogUtils.eTag("EChat_UI",e);
                    }
                    break;
            }
            return null;
        }}
    public static final int MEDIA_TYPE_TEXT = 1;

    /**
     * Runs the startup state machine on the main looper with self-posting messages: 115 H5 reload,
     * WEBVIEW_CHECK_PAGE_READY page check, MSG_STOP_CHECKS and 113 cancel checks, MSG_CONNECT_FAIL
     * ready check, MSG_CONNECT connection check, MSG_RETRY_CONNECT connect request, MSG_CHATPARAM
     * config hand-off. Most handlers first remove their own pending copies, so one of each stays
     * queued.
     */
    private class ChatHandler extends Handler {

        /**
         * Budget for the MSG_CONNECT and connect checks: MAX_RETRY_COUNT (25) tries at 200 ms,
         * about 5 s. The field is shared by the available and unavailable branches, so tries in
         * either branch count toward the same 25.
         */
        private int connectRetryCount = 0;
        /**
         * Counts page checks that found the page not ready; reset once it is ready or the fail
         * dialog shows without a session.
         */
        private int countValue = 0;
        /**
         * Counts MSG_CONNECT_FAIL passes without an active session.
         */
        private int chatReadyCheckCount = 0;

        public ChatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 115: reload the page without cache once the H5 update has finished
            if (msg.what == 115) {
                // Polls every 100 ms until the update finishes. On success the page reloads once
                // without cache, then the mode goes back to LOAD_DEFAULT for later loads.
                if (h5UpdateFinished) {
                    if (h5UpdateSucceeded) {
                        handler.removeMessages(115);
                        getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        getWebView().clearCache(true);
                        getWebView().reload();
                        getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(115, 100);
                }
            } else if (msg.what == WEBVIEW_CHECK_PAGE_READY) {
                // On legacy Android this check, MSG_CONNECT_FAIL, MSG_CONNECT and
                // MSG_RETRY_CONNECT all return at once. 115 and MSG_CHATPARAM still run.
                if (isLegacyAndroid) {
                    return;
                }

                // Page check, once a second. With an active session, page readiness closes the
                // dialogs, recovers uploads and refreshes the title; without one, only the
                // progress dialog closes. About five seconds without pageReady brings the
                // load-fail dialog.
                LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY Num. " + countValue + " check");

                handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);

                updateChatState();

                LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY isChatSuccessful = " + hasActiveSession);
                if (hasActiveSession) {
                    LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY isPageReady = " + isPageReady);
                    if (!isPageReady) {
                        LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY not check webview send pageReady");
                        // With a session, the dialog shows when the count is exactly 5 and checks
                        // continue every second. Without one, a count above 4 shows it and resets
                        // to 0, which happens on the sixth check, about six seconds in.
                        if (countValue == 5) {
                            LogUtils.iTag("EChat_UI", " WEBVIEW_CHECK_PAGE_READY check time > 5s, show network error");
                            // Only a later initWebView reads the new cacheMode; the page already
                            // loading keeps its setting.
                            cacheMode = WebSettings.LOAD_NO_CACHE;
                            if (isShowProgressDialog()) {
                                dismissProgressDialog();
                            }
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
            } else if (msg.what == MSG_STOP_CHECKS) {
                // MSG_STOP_CHECKS: chat is ready, stop the page and chat checks
                handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);
                handler.removeMessages(MSG_CONNECT_FAIL);
            } else if (msg.what == 113) {
                // 113: stop all pending checks
                handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);
                handler.removeMessages(MSG_CONNECT_FAIL);
                handler.removeMessages(MSG_CHATPARAM);
                handler.removeMessages(MSG_RETRY_CONNECT);
                handler.removeMessages(MSG_CONNECT);
            } else if (msg.what == MSG_CONNECT_FAIL) {
                // Legacy mode has no service to wait for.
                if (isLegacyAndroid) {
                    return;
                }

                handler.removeMessages(MSG_CONNECT_FAIL);

                // An active session closes the dialog and stops both checks. Otherwise the check
                // repeats each second, and the sixth pass (++count reaches 6) shows the load-fail
                // dialog about six seconds after the request.
                updateChatState();
                if (hasActiveSession) {
                    chatReadyCheckCount = 0;
                    dismissProgressDialog();
                    // MSG_STOP_CHECKS cancels both this check and the page-ready check.
                    handler.sendEmptyMessage(MSG_STOP_CHECKS);
                } else {
                    if (++chatReadyCheckCount > 5) {
                        chatReadyCheckCount = 0;
                        dismissProgressDialog();
                        showLoadFailDialog();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CONNECT_FAIL, 1000);
                    }
                }
            } else if (msg.what == MSG_CONNECT) {
                // MSG_CONNECT: the H5 page is ready, check the connection state
                if (isLegacyAndroid) {
                    return;
                }

                // A pending page check is cancelled and its alert closed, since this message now
                // waits for the page itself.
                if (handler.hasMessages(WEBVIEW_CHECK_PAGE_READY)) {
                    handler.removeMessages(WEBVIEW_CHECK_PAGE_READY);

                    dismissAlertDialog();
                }
                handler.removeMessages(MSG_CONNECT);
                try {
                    boolean isAvailable = isChatAvailable();
                    boolean isStopRetryConnect = ChatCore.getInstance().isStopRetryConnect();

                    if (isAvailable) {
                        // Connected but not yet bound: try again in 50 ms without using the retry
                        // budget.
                        if (connectService == null) {
                            handler.sendEmptyMessageDelayed(MSG_CONNECT, 50);
                            return;
                        }
                        // Connected, but ChatCore's status is none of 2, 4, 6, 7, 8, 9, 10, 11, 12
                        // or 15: keep the connecting dialog, check again every 200 ms, and after
                        // MAX_RETRY_COUNT tries show a retry dialog.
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

                            // With unread messages pending, the connection is not waited for: the
                            // dialogs close and polling stops.
                            if (hasUnreadMessage()) {
                                LogUtils.iTag("EChat_UI", " HTML5_PAGE_READY ----> had unread message, don't to connnect");
                                dismissProgressDialog();
                                dismissAlertDialog();
                                return;
                            } else {
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ---->  had not unread message, don't to connnect");
                            }
                            showProgressDialog(I18nUtils.getInstance(getBaseContext()).getString("connecting"));
                            if (connectRetryCount < MAX_RETRY_COUNT) {
                                handler.sendEmptyMessageDelayed(MSG_CONNECT, 200);
                                connectRetryCount++;
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ---->  no normal status\uff0ccheck num " + connectRetryCount);
                            } else {
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ---->  no normal status -> close ws -> show restart dialog");
                                connectRetryCount = 0;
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
                                                // Cancel closes the connection through ChatManager
                                                // and then the screen.
                                                ChatManager.getInstance().close();
                                                finish();
                                            }

                                            @Override
                                            public void confirm() {
                                                chatFailed = false;
                                                // The dialog is shown with the progress dialog
                                                // dismissed, so it is shown again here before the
                                                // connect retry and the MSG_CONNECT poll are
                                                // queued.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showProgressDialog(I18nUtils.getInstance(getBaseContext()).getString("connecting"));
                                                        handler.sendEmptyMessage(MSG_RETRY_CONNECT);
                                                        handler.sendEmptyMessageDelayed(MSG_CONNECT, 200);
                                                    }
                                                });

                                            }
                                        });
                            }
                        } else if (!isPageReady) {
                            // Guarded so repeated page-not-ready passes never queue two
                            // MSG_CONNECT messages.
                            if (!handler.hasMessages(MSG_CONNECT)) {
                                handler.sendEmptyMessageDelayed(MSG_CONNECT, 100);
                            }
                            return;
                        } else {
                            // Settled status and page ready: dialogs close, unsent uploads are
                            // recovered, the title refreshes and the retry budget starts over.
                            continueConnectUI();
                            dismissProgressDialog();
                            updateTitleBar();
                            connectRetryCount = 0;
                        }
                    } else {
                        LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY WebSocket not connect/maybe reconnect");
                        LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY  ----> isStopRetryConnect \uff1a" + isStopRetryConnect);
                        // Not connected. Status 9 or unread messages stop polling with the dialogs
                        // closed. Status 13 shows an error dialog with the chat id and clears
                        // visEvt. Otherwise the connect is retried every 200 ms up to
                        // MAX_RETRY_COUNT before the connect-fail dialog, or the dialog shows at
                        // once when ChatCore says retrying has stopped.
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
                            if (!isStopRetryConnect) {
                                LogUtils.iTag("EChat_UI", "EChat_UI HTML5_PAGE_READY ----> isStopRetryConnect:" + ChatCore.getInstance().getChatStatus());
                                // Statuses 9, 10, 11, 12 and 15 end polling without a connection.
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

                                // The budget reset here lets the dialog's retry start a full new
                                // round.
                                if (connectRetryCount >= MAX_RETRY_COUNT) {
                                    connectRetryCount = 0;
                                    dismissProgressDialog();
                                    dismissAlertDialog();
                                    showConnectFailDialog();
                                    LogUtils.iTag("EChat_UI", " HTML5_PAGE_READY ----> exceed 25 count\uff0c every 200ms WS connect fail");
                                } else {
                                    handler.sendEmptyMessageDelayed(MSG_CONNECT, 200);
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
                // Waits in 50 ms steps until MSG_CHATPARAM has cleared hasChatParam and the
                // service is bound, so the first connect uses the caller's config. A chat that is
                // already connected is left alone.
                if (hasChatParam || connectService == null) {
                    LogUtils.iTag("EChat_UI", "ACTIVITY_START_CONNECT no Param or Service no connect");
                    handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, 50);
                } else {
                    try {
                        boolean isAvailable = isChatAvailable();
                        if (!isAvailable) {
                            connectService.connect();
                        }
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                }
            } else if (msg.what == MSG_CHATPARAM) {
                handler.removeMessages(MSG_CHATPARAM);

                // Waits for the binding in 50 ms steps.
                if (connectService == null) {
                    handler.sendEmptyMessageDelayed(MSG_CHATPARAM, 50);
                    return;
                }

                // Not connected: the config is stored for the coming connect. Connected: visEvt is
                // sent at once, and metaData and myData only when updateChatParamConfig reports a
                // change.
                if (!isChatAvailable()) {
                    LogUtils.iTag("EChat_UI", "ChatParamConfig : websocks no connect, setting ");
                    ChatCore.getInstance().setChatParamConfig(chatParamConfig);
                } else {
                    LogUtils.iTag("EChat_UI", "ChatParamConfig : send new visevt");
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
                // Clearing hasChatParam releases the waiting MSG_RETRY_CONNECT.
                hasChatParam = false;
                chatParamConfig = null;
            }
        }}

    /**
     * Checks by canonical path that file lies inside baseDir. The separator is appended to the
     * base so a sibling with the same prefix fails: base /x/Download gives prefix /x/Download/,
     * which /x/Downloads2/a does not start with. A file equal to the base also fails, and
     * resolution errors give false.
     */
    private static boolean isInDirectory(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * ChatHandler code that hands the caller's config to ChatCore or, when connected, sends it
     * through the service.
     */
    private static final int MSG_CHATPARAM = 103;

    /**
     * ChatHandler code for the once-a-second page-ready check started by initChatWithService.
     */
    private static final int WEBVIEW_CHECK_PAGE_READY = 100;

    /**
     * Overrides MessageReceiver's hooks so SDK messages and commands reach the page and this
     * screen on the main thread.
     */
    private class NewMessageReceiver extends MessageReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
        }

        @Override
        protected void handleJsFunction(final String functionName, String functionParameter) {
            // functionName is passed as the whole JS payload; functionParameter is not forwarded.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadJSConnectionFun(functionName);
                }
            });
        }

        @Override
        protected void handleSdkMessage(final String name, final String value) {
            // Values over 1024 characters go only to the log file; shorter isCometdConnect values
            // are not logged at all.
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
                        // A value that parses as a JSON map, such as {"a":1}, is nested as an
                        // object; plain text such as ok stays a string.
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
            // close_chat disconnects the service and finishes the screen on the main thread.
            if ("close_chat".equals(action)) {
                LogUtils.iTag("EChat_UI", "handleSDKNative: global disconnect");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            connectService.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
            } else if ("close_dialog_handle_chat_success".equals(action)) {
                // After a failure dialog, success closes the dialogs and runs the page check at
                // once; hasActiveSession is set either way.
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
                hasActiveSession = true;
            } else if ("close_dialog_handle_chat_visitor_operation".equals(action)) {
                // The visitor-operation signal does the same dialog cleanup but leaves
                // hasActiveSession unchanged.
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
                // Title refreshes requested by the SDK run on the main thread.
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
