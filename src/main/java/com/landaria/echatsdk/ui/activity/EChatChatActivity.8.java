package com.landaria.echatsdk.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.echat.jzvd.JZVideoPlayer;
import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.IEChatConnectService;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.model.EchatMessage;
import com.landaria.echatsdk.model.MessageRules;
import com.landaria.echatsdk.model.UploadMediaObject;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.FileLocalMsg;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.service.DownloadService;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.interfaces.WebViewJavascriptBridge;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.NetworkUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {

    private static final String TAG = "EChat_UI";

    public static final int MEDIA_TYPE_FILE = 1;

    public static final String TEMP_LOW_ANDROID = "TEMP_LOW_ANDROID";

    protected Toolbar toolbar;

    protected TextView titleView;

    protected FrameLayout contentFrame;

    protected LinearLayout linearLayout;

    protected ImageView imageView;

    private ChatHandler handler;

    /**
     * Static, so it is shared by every instance. Only the value 2 is checked here, and it allows
     * completed downloads to be opened.
     */
    public static int activityState;

    private NewMessageReceiver messageReceiver;

    private IEChatConnectService connectService;

    private AppExecutors appExecutors;

    /**
     * 会话是否处于活跃状态
     */
    private boolean hasActiveSession;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final int MEDIA_TYPE_VOICE = 4;

    private void openCamera2() {
        boolean isOpenCamera = false;
        // A media loader that opens the camera itself (request 17005) replaces the built-in
        // CameraActivity. If it throws or returns false, the built-in flow runs.
        if (EChatSDK.getInstance().getMeidaLoader() != null) {
            try {
                isOpenCamera = EChatSDK.getInstance().getMeidaLoader().openCamera(this, 17005);
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
            }
        }
        if (isOpenCamera) {
            return;
        }

        // CameraActivity starts only after storage, camera and microphone are all granted. A
        // denial leads to the app settings dialog.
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
                long maxUploadFileSize = uploadFileSize == 0 ? 5242880L : uploadFileSize;
                // Size limit in bytes: 5242880 is 5 × 1024 × 1024. Any nonzero configured value,
                // including a negative one, is passed on unchanged.
                camera.putExtra("extra_size", maxUploadFileSize);
                startActivityForResult(camera, 17021);
            }

            @Override
            public void onDenied() {
                DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
            }
        }).request();
    }

    private void dialPhone(String phoneNum) {

        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does not place
        // the call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    private void sendEmail(String email) {
        try {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            // The string is parsed unchanged, so it must already be a mailto: URI for
            // ACTION_SENDTO to match. Any failure, including no handling app, is logged and
            // ignored.
            data.setData(Uri.parse(email));
            startActivity(data);
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
        }
    }

    /**
     * When permission is missing, a grant calls this method again, which then takes the granted
     * branch and starts the service.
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
     * Runs on the disk IO executor because the repository calls here are synchronous. A matching
     * message is marked loadStatus 3 and saved before the network download is cancelled by its
     * remote URL.
     */
    private void cancelDownload2(final String clientFileId) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                for (WebSocketMessage message : ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(clientFileId)) {
                    LocalMsg localMsg = JsonUtil.toBean(message.getData(), FileLocalMsg.class);
                    // Only entries whose id matches exactly and whose msgType is 2 are changed.
                    // The data is parsed as FileLocalMsg, so the cast holds.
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
     * The cache is cleared including disk files (true), so reload fetches the page fresh instead
     * of from cache.
     */
    private void reloadWebView() {
        getWebView().stopLoading();
        getWebView().clearHistory();
        getWebView().clearFormData();
        getWebView().clearCache(true);
        getWebView().reload();
    }

    @Override
    public void onBackPressed() {
        // On legacy Android the page is told it is going offline before the activity closes.
        if (isLegacyAndroid) {
            callJs("EchatActiveOffline", null);
        }

        try {
            // backPress returns true when the video player used the key itself, for example to
            // leave fullscreen, and the activity then stays open. Player exceptions are ignored so
            // back still finishes.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visibility follows isOptionsMenuShown whenever the menu is prepared again.
        menu.findItem(R.id.action_close).setVisible(isOptionsMenuShown);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            // Close does not finish directly; it asks the page to close the chat.
            loadJSFun(EchatMessage.of("closeChat").toJSONString());

        } else if (item.getItemId() == 2) {
            reloadWebView();

        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (item.getItemId() == 22) {
            // JobScheduler exists only from API 21; this branch only logs pending jobs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                    LogUtils.wTag(TAG, "Job Info ：" + jobInfo.toString());
                }
            }
        }
        return true;
    }

    private boolean choosingFile;

    private boolean hasStoragePermission() {
        return PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Downloads started by downloadToDcim show a save toast. Any other completed download is
     * opened only while activityState is 2. A broadcast without an id gives -1, which is never in
     * the list.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadIds.contains(completeDownloadId)) {
                    // Boxing to Long selects remove(Object), so the id is removed by value rather
                    // than by index. This also keeps a second broadcast for the same id from
                    // toasting again.
                    downloadIds.remove(Long.valueOf(completeDownloadId));
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                } else if (activityState == 2) {
                    openCompletedDownload(EChatChatActivity.this.getBaseContext(), completeDownloadId);
                }

            }
        }
    }

    private boolean isOptionsMenuShown;
    private ObjectAnimator animator;
    private float animFraction;

    /**
     * The name is guessed from the URL, Content-Disposition and MIME type. The id is not recorded,
     * so completion goes to the open path rather than the toast.
     */
    private void downloadToDownloads(String url, String contentDisposition, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // setAllowedOverMetered exists only from API 16.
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
     * The id is recorded so the completion broadcast shows the save toast instead of opening the
     * file.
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
     * The file is opened only when the download row exists, its status is STATUS_SUCCESSFUL and a
     * local URI is recorded.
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

    private void openFile(Context context,Uri fileUri, String mediaType) {
        if (fileUri != null) {
            if ("file".equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                fileUri = FileProvider.getUriForFile(this, context.getPackageName() + ".echatprovider", file);
            }
            Intent fileIntent = new Intent(Intent.ACTION_VIEW);
            fileIntent.setDataAndType(fileUri, mediaType);
            // Lets the receiving app read the content URI without storage permission of its own.
            fileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(fileIntent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showLong("打开文件错误");
            }
        }
    }



    private static final int MSG_DISMISS_PROGRESS = 114;
    private static final int MSG_FINISH = 115;

    /**
     * Posted so it can be called from the bridge thread. Setting the text is skipped while the
     * view is absent.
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

    private boolean isLegacyAndroid;

    private boolean isPageReady;

    /**
     * Counts only when the last chat ended without being viewed. A status of 1 means unread, and 0
     * (mark never set) is also treated as unread. Any other value, or a viewed last chat, gives
     * false.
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


    private boolean isNetworkAvailable;

    private Queue<UploadMediaObject> uploadQueue;

    /**
     * Handles at most one upload per second, for example 60 per minute. removeMessages first keeps
     * only one poll pending. Each message reschedules the next, so the loop runs until
     * MSG_POLL_UPLOAD is removed from this handler.
     */
    private class UploadQueueHandler extends Handler {

        public UploadQueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POLL_UPLOAD:
                    removeMessages(MSG_POLL_UPLOAD);
                    // poll() takes the item off the queue even when sendStatus is not 0, so such
                    // items are dropped, not retried.
                    UploadMediaObject uploadMediaObject = uploadQueue.poll();
                    if (uploadMediaObject != null && uploadMediaObject.sendStatus == 0) {
                        requestUploadToken(uploadMediaObject);
                    }
                    // 每秒轮询一次上传队列
                    sendEmptyMessageDelayed(MSG_POLL_UPLOAD, 1000);
                    break;
                default:
                    break;
            }
        }
    }

    private static final int MSG_POLL_UPLOAD = 151;

    /**
     * Statuses 2, 4, 6, 7, 8, 10 and 11 count as an active session; every other value does not.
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

    private boolean isChatAvailable() {
        return ChatManager.getInstance().isConnected();
    }

    /**
     * Probes the microphone by actually recording, not by checking permission. It returns true
     * only when the recorder starts, reaches RECORDSTATE_RECORDING and delivers at least one byte.
     * Every path releases the recorder.
     */
    private static boolean canRecordAudio() {
        int frequency = 8000;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
        int inBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, EncodingBitRate);
        int bufferReadResult;
        // 80 * 8 = 640 bytes. At 16-bit mono that is 320 samples, which is 40 ms at 8000 Hz: one
        // short read is enough to prove data flows.
        byte[] buffer = new byte[80 * 8];
        AudioRecord mAudioRecord = null;
        try {
            // If getMinBufferSize returned an error code, the constructor throws and the probe
            // reports false.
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

    private boolean isContinueChat;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Both updates are posted so the WebView is called on the handler's thread. isNetworkAvailable
     * is set before the second runnable runs, which reads it when it executes and sends it as 1 or
     * 0.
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

        @JavascriptInterface
        @Override
        public boolean callEchatNativeConnect(final String msg) {
            LogUtils.iTag(TAG, "get callEchatNativeConnect msg：" + msg);

            JSONObject jsonObject = JsonUtil.fromJson(msg);
            // A message without functionName keeps the empty name, falls to default and still
            // returns true.
            String functionName = "";

            try {
                functionName = jsonObject.getString("functionName");
            } catch (JSONException e) {
                LogUtils.eTag(TAG, e);
            }

            switch (functionName) {

                // The only case whose result comes from the service; any exception yields false.
                case "registChatAction":
                    try {
                        String action = jsonObject.getString("value");
                        return connectService.registerChatAction(action);
                    } catch (Exception e) {
                        LogUtils.iTag(TAG, " regist 109 fail:", e);
                    }
                    return false;

                // The core is marked ready before connect is called. A connect failure is only
                // logged, and the call still returns true.
                case "startChat":
                    LogUtils.iTag(TAG, " startChat");
                    bridgeCallback.onChatAction("startChat");
                    ChatCore.getInstance().setReady(true);
                    try {
                        connectService.connect();
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e.getMessage());
                    }
                    break;
                // The last-end-no-view flag and the chat status are reset, and the title bar
                // updated, before the service restarts. A restart failure is only logged.
                case "restartChat":
                    bridgeCallback.onChatAction("restartChat");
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
                // The callback receives "connectGetUnread", which is not the same spelling as this
                // function name.
                case "connectToGetUnread":
                    bridgeCallback.onChatAction("connectGetUnread");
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
                    bridgeCallback.onLoadingChanged("stop");
                    break;
                // If value or either field is missing, the ids stay null and loadPreHistory is
                // still called with them.
                case "loadPreHistory":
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
                    // An empty message is acknowledged with true without reaching the service. A
                    // missing value breaks out and also ends in true.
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
                // Message 101 is sent only when none is already queued, so repeated pageReady
                // calls do not stack it.
                case "pageReady":
                    isPageReady = true;

                    if (!handler.hasMessages(101)) {
                        handler.sendEmptyMessage(101);
                    }
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            loadJSFun(EchatMessage.of("isGaodeMapExist", String.valueOf(ChatCore.getInstance().isAmapAvailable())).toJSONString());

                        }
                    });
                    // Only the history part of the stored MessageRules is replaced; its other
                    // fields are kept. A missing value or history object throws inside the try and
                    // is only logged.
                    try {
                        JSONObject jsonMsg = jsonObject.optJSONObject("value");
                        JSONArray history = jsonMsg.optJSONObject("history").optJSONArray("data");
                        JSONObject jo = new JSONObject();
                        jo.put("history", history);

                        if (!TextUtils.isEmpty(jo.toString())) {
                            MessageRules mr = JsonUtil.toBean(jo.toString(), MessageRules.class);
                            if (mr.history != null) {
                                MessageRules sqmr = ChatConfigStore.getMessageRules();
                                sqmr.history = mr.history;// 覆盖数据
                                ChatConfigStore.saveMessageRules(sqmr);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e, jsonObject);
                    }
                    break;
                // identityKey is required. downloadType and isNeedOpen default to 0 when absent.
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
                case "cancelDownloadFile":
                    try {
                        JSONObject downLoad = jsonObject.getJSONObject("value");
                        String downloadValue = downLoad.getString("identityKey");
                        // The identityKey from the page is used as the clientFileId.
                        cancelDownload2(downloadValue);
                    } catch (JSONException e) {
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    boolean isOpenNotification;
    boolean isOpenNotifyDialog;


    private interface ChatEventListener {
        void onSuccess(String data);

        void onFailure(String data);
    }

    /**
     * Holds only ids enqueued by downloadToDcim; see DownloadCompleteReceiver.
     */
    private ArrayList<Long> downloadIds;

    /**
     * Only the DOWNLOAD_VIDEO action is handled; its extras carry the video URL and the target
     * file name.
     */
    class VideoDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            if ("com.echat.chat.action.DOWNLOAD_VIDEO".equals(action)) {
                String videoUrl = extras.getString("extra_video_url");
                String targetFileName = extras.getString("extra_video_file_name");
                downloadVideo(EChatChatActivity.this, videoUrl, targetFileName);
            }
        }
    }
}
