package com.landaria.echatsdk.ui.activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.IEChatConnectService;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.DialogMessage;
import com.landaria.echatsdk.model.PreViewImageMesage;
import com.landaria.echatsdk.model.SDKGlobeData;
import com.landaria.echatsdk.model.ToastMessage;
import com.landaria.echatsdk.model.VideoMessage;
import com.landaria.echatsdk.model.VoiceMessage;
import com.landaria.echatsdk.model.WorkOrderToken;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.interfaces.WebViewJavascriptBridge;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.EncryptUtils;
import com.landaria.echatsdk.utils.FileUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;

import java.io.File;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {
    public static final int MEDIA_TYPE_TEXT = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final int MEDIA_TYPE_VOICE = 4;
    public static final int MEDIA_TYPE_FILE = 5;

    private static final int MSG_START = 100;
    private static final int MSG_CONNECT_FAIL = 112;

    private IEChatConnectService connectService;
    private ChatHandler handler;
    private AppExecutors appExecutors;
    private String chatStatus;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected ImageView imageView;
    boolean isActive;
    private class ChatHandler extends Handler {
        private int countValue = 0;

        private int chatReadyCheckCount = 0;
        private int connectRetryCount = 0;

        public ChatHandler(Looper looper) {
            super(looper);
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                if (downloadIds.contains(downloadId)) {
                    downloadIds.remove(downloadId);
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                } else {
                    if (activityState == 2) {
                        openCompletedDownload(getBaseContext(), downloadId);
                    }
                }
            }
        }
    }

    class WebViewJsBridge implements WebViewJavascriptBridge {
        private WebviewBridgeCallback bridgeCallback;

        @Override
        @JavascriptInterface
        public String callEchatNative(String msg) {
            String functionName = "";
            String value = "";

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
                    bridgeCallback.onBridgeMessage(value);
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
                    JSONObject mediaParam = JsonUtil.fromJson(value);
                    String mediaType = mediaParam.optString("type");
                    int requestType = mediaParam.optInt("requestType");
                    int isSave = mediaParam.optInt("isSave");
                    boolean canSave = isSave == 1 ? true : false;
                    int maxNum = mediaParam.optInt("maxNum");

                    String workOrderToken = mediaParam.optString("token");
                    String workOrderNonce = mediaParam.optString("nonce");

                    if (!TextUtils.isEmpty(workOrderToken)
                            && !TextUtils.isEmpty(workOrderNonce)) {

                        WorkOrderToken tokenObj = new WorkOrderToken(workOrderToken, workOrderNonce);
                        ChatCore.getInstance().setWorkOrderToken(tokenObj);

                    }

                    if (maxNum == 0) {
                        reportUploadError(0);
                        return null;
                    }
                    if ("camera".equals(mediaType) || "gallery".equals(mediaType)
                            || "all".equals(mediaType)) {
                        openMediaPicker(mediaType, requestType, canSave, maxNum);
                    } else {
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
                    String visitorIdCallback = jsonObject.optString("callback");
                    sendVisitorId(visitorIdCallback);
                    break;
                case "setVisitorId":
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
                        return !TextUtils.isEmpty(config.getLan()) ? config.getLan() : language;
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI",e);
                    }
                    break;
                case "getDataHost":
                    return ChatCore.getInstance().getServerUrl();
                case "changeCloseBtnStatus":
                    if (!TextUtils.isEmpty(value)) {
                        try {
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
                        appExecutors.networkIO().execute(downloadTask);
                    } catch (JSONException e) {

                    }

                    break;
                case "downloadFile":

                    try {
                        JSONObject params = jsonObject.getJSONObject("value");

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

                        int extensionIndex = name.lastIndexOf(".");
                        String fileFormat = extensionIndex >= 0 ? name.substring(extensionIndex) : "";

                        final String realName = EncryptUtils.encryptMD5ToString(identity) + fileFormat;
                        File file = new File(PathUtils.getExternalDownloadsPath(), realName);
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
                                                    public void onProgress(long current, long total) {
                                                        try {
                                                            JSONObject toJs = new JSONObject();
                                                            toJs.put("functionName",
                                                                    "handleDownloadFileProgress");
                                                            JSONObject value = new JSONObject();
                                                            value.put("fileIdentity", identity);
                                                            value.put("total", 2321313);
                                                            value.put("current", 11112);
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
                    JSONObject v = jsonObject.optJSONObject("value");
                    String url = v.optString("value");

                    if (url.startsWith("http")) {
                        final String fileName = url.substring(url.lastIndexOf("attname=") + 8);
                        File fileAll = new File(PathUtils.getExternalDownloadsPath(), fileName);
                        if (!isInDirectory(PathUtils.getExternalDownloadsPath(), fileAll)) {
                            ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveFail"));
                            break;
                        }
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
                        String identityKey = openFileValue.optString("identityKey", "");
                        String clientFileId = openFileValue.optString("clientFileId", "");
                        String localFile = openFileValue.optString("localFile", "");
                        bridgeCallback.handleOpenFile(identityKey, clientFileId, localFile);
                    } catch (JSONException e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    break;
                case "dialog":
                    DialogMessage message = null;
                    try {
                        message = DialogMessage.parseObject(value);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    bridgeCallback.showDialogMessage(message);
                    break;
                case "toast":
                    ToastMessage toastMessage = null;
                    try {
                        toastMessage = ToastMessage.parseObject(value);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_UI", e);
                    }
                    bridgeCallback.showToastMessage(toastMessage);
                    break;
                case "getNetworkType":
                    bridgeCallback.reportNetworkType();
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
                    setChatTitle(titleValue);
                    break;
                case "openUrl":
                    try {
                        JSONObject openURLValue = jsonObject.getJSONObject("value");
                        String urlStr = openURLValue.getString("url");
                        String openType = openURLValue.getString("openType");
                        int registerBridge = openURLValue.optInt("registerBridge", 0);
                        int isCanOtherHandle = openURLValue.optInt("isCanOtherHandle", 0);
                        bridgeCallback.handleUrlOpen(urlStr,openType,registerBridge,isCanOtherHandle);
                    } catch (JSONException e) {
                        LogUtils.eTag("EChat_UI",e);
                    }
                    break;
            }
            return null;
        }
    }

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

    private interface ChatEventListener {
        void onSuccess2(String content);

        void onFailure(String msg);
    }

}
