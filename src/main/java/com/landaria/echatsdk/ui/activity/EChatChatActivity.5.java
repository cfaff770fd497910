package com.landaria.echatsdk.ui.activity;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.echat.audio.AudioPlayManager;
import com.echat.audio.AudioRecordManager;
import com.echat.audio.IAudioRecordListener;
import com.landaria.echatsdk.IEChatConnectService;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.data.source.WebSocketMessageDataSource;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.model.msg.local.VoiceLocalMsg;
import com.landaria.echatsdk.model.msg.send.RequestUploadMsg;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.base.WebViewActivity;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.EChatMessageSubscription;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.NetworkUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final int MEDIA_TYPE_VOICE = 4;
    public static final int MEDIA_TYPE_FILE = 5;
    private static final int MSG_CONNECT = 101;
    private static final long DEBOUNCE_DELAY_MS = 200;
    private static final long TIMEOUT_MS = 5000;
    private static final int DEFAULT_COUNT = 25;
    private static final int MSG_RETRY_CONNECT = 102;
    private static final int MSG_CONNECT_DONE = 103;
    private static final int MSG_NO_NETWORK = 114;
    private static final int MSG_CONNECT_FAIL = 112;
    protected TextView titleView;
    protected Toolbar toolbar;
    protected ImageView imageView;
    private NewMessageReceiver messageReceiver;
    private boolean isStopped = false;
    private AppExecutors appExecutors;
    private IEChatConnectService connectService;
    private ChatHandler handler;
    private String chatUrl;
    private boolean isPlayingVoice;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    private Uri cameraImageUri;
    private boolean isDownloading, chatFailed;
    private boolean isLegacyAndroid;
    private ConnectivityReceiver broadcastReceiver;
    private boolean chatInitStarted;
    private ObjectAnimator animator;
    private boolean choosingFile;
    private float animFraction;
    private int cacheMode;
    private VideoDownloadReceiver downloadVideoReceiver;
    private EChatMessageSubscription.OnSubscribeCallback subscribeCallback;
    boolean isMapAvailable;
    boolean isActive;
    public static int activityState;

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
            if (chatInitStarted && !isLegacyAndroid) {
                EChatMessageSubscription.getInstance().unregisterListener(this, subscribeCallback);
                unbindChatService();
            }
            AudioRecordManager.getInstance(this).destroyRecord();
            AudioPlayManager.getInstance().stopPlay();
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadVideoReceiver);
        } catch (Exception ignore) {
        }
        super.onDestroy();
        finish();
    }


    /**
     * 过滤已上传但未获取到
     */
    private void recoverUnsentUploads() {
        ArrayList<String> clientFileIds = (ArrayList<String>) ChatCore.getInstance().getMemoryCache().get("clientFileIds");
        ArrayList<String> uploadedAgents = new ArrayList<>();
        if (clientFileIds != null) {
            LogUtils.dTag("EChat_UI", "handle ram cache (cache upload media) ");
            for (int i = 0; i < clientFileIds.size(); i++) {
                String clientFileId = clientFileIds.get(i);
                Object o = ChatCore.getInstance().getMemoryCache().get(clientFileId);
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
            clientFileIds.removeAll(uploadedAgents);
            ChatCore.getInstance().getMemoryCache().put("clientFileIds", clientFileIds);
        }
    }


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
                handler.sendEmptyMessage(MSG_NO_NETWORK);
                showLoadFailDialog();
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                return;
            }
            webSettings.setCacheMode(cacheMode);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String databasePath = PathUtils.getInternalAppCachePath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setAppCachePath(databasePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // lollipop
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ChatCore.isDebugMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(getWebView(), true);
        }
        // Remove Local Java Objects
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
        }
        getWebView().removeJavascriptInterface("accessibility");
        getWebView().removeJavascriptInterface("accessibilityTraversal");
        // js bridge
        try {
            getWebView().addJavascriptInterface(new WebViewJsBridge(this),
                    "EchatJsBridge");
            LogUtils.iTag("EChat_UI", "EChatBridge obj add successful");
        } catch (Exception e) {
            LogUtils.eTag("EChat_UI", e);
        }
        loadUrl(chatUrl);
    }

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

    private void startVoiceRecording(int seconds){
        boolean canRecord = PermissionUtils.isGranted(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO") ? canRecordAudio() : false;
        if (canRecord) {
            seconds = seconds == 0 ? 60 : seconds;
            AudioRecordManager.getInstance(EChatChatActivity.this).setMaxDuration(seconds);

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

                @Override
                public void onRecordFinish(Uri path, int duration) {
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

    @Override
    public void onPageFinished(WebView view, String url) {
        stopRefreshAnimation();
        showWebviewLayout();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (ChatCore.getInstance().getChatStatus() == 10) {
            setTitle(title);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        this.filePathCallback = filePathCallback;
        showChooseDialog();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallbacks = filePathCallbacks;
        showChooseDialog();
        return true;
    }

    private BottomSheetDialog createBottomSheet(View view, DialogInterface.OnDismissListener onDismissListener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setOnDismissListener(onDismissListener);
        bottomSheetDialog.show();
        return bottomSheetDialog;
    }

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

    public static Uri findOrInsertImageUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
            return uri;
        } else if (!filePath.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    public static Uri findOrInsertVideoUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
            return uri;
        } else if (!filePath.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith("tel:")) {
            dialPhone(url.replaceAll("tel:", ""));
        }
        if (url.startsWith("mailto:")) {

        }
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri uri = webResourceRequest.getUrl();
        if (uri != null) {
            return shouldOverrideUrlLoading(webView, uri.toString());
        } else {
            return false;
        }
    }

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

    class VideoDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if ("com.echat.chat.action.DOWNLOAD_VIDEO".equals(action)) {
                String videoUrl = bundle.getString("extra_video_url");
                String fileName = bundle.getString("extra_video_file_name");
                downloadVideo(EChatChatActivity.this, videoUrl, fileName);
            }
        }
    }

    private interface ChatEventListener {
        void onSuccess2(String cid);

        void onFailure(String error);
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (downloadIds.contains(downId)) {
                        downloadIds.remove(Long.valueOf(downId));
                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                    } else if (activityState == 2) {
                        openCompletedDownload(getBaseContext(), downId);
                    }
                }
            }
        }
    }
}
