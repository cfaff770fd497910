package com.landaria.echatsdk.ui.activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.echat.jzvd.JZDataSource;
import com.echat.jzvd.JZVideoPlayer;
import com.echat.jzvd.JZVideoPlayerStandard;
import com.echat.matisse.Matisse;
import com.echat.matisse.MimeType;
import com.echat.matisse.SelectionCreator;
import com.echat.matisse.listener.OnMaxFileSizeListener;
import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.model.DialogMessage;
import com.landaria.echatsdk.model.DialogMessageCallBack;
import com.landaria.echatsdk.model.EchatMessage;
import com.landaria.echatsdk.model.ToastMessage;
import com.landaria.echatsdk.model.UploadMediaObject;
import com.landaria.echatsdk.service.UploadV2Service;
import com.landaria.echatsdk.ui.base.CustomVideoPlayerStandard;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.ConvertUtils;
import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.NetworkUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.RomUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.customMediaPlayer.JZCustomMediaSystem;
import com.landaria.echatsdk.utils.customMediaPlayer.JZMediaIjkplayer;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.imageloader.EChatImageUtils;
import com.landaria.echatsdk.utils.imageloader.GifSizeFilter;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Chat screen built on the web view base activity. It answers the page's bridge calls (toasts,
 * dialogs, network type, media pickers) and runs media uploads by queueing them, fetching an
 * upload token and handing each file to UploadV2Service.
 */
public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {

    public static final int MEDIA_TYPE_IMAGE = 2;

    private static final int MAX_MEDIA_COUNT = 100;
    private static final int MAX_RETRY_COUNT = 25;
    private static final int MSG_CONNECT_FAIL = 112;
    private static final int MSG_SHOW_DIALOG = 113;
    private static final int MSG_DISMISS_PROGRESS = 114;

    boolean isActive;
    private AppExecutors appExecutors;
    private ChatHandler handler;
    private UploadQueueHandler uploadHandler;
    private boolean h5UpdateSucceeded;
    private Queue<UploadMediaObject> uploadQueue;

    private int pendingState;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected FrameLayout contentFrame;
    protected ImageView imageView;

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing download id reads as -1. Ids held in downloadIds only trigger the saved
            // toast; other ids are passed on only while activityState is 2.
            if (intent != null && "android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                if (EChatChatActivity.this.downloadIds.contains(downloadId)) {
                    EChatChatActivity.this.downloadIds.remove(Long.valueOf(downloadId));
                    ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this.getBaseContext())
                            .getString("saveSuccess"));
                } else if (EChatChatActivity.activityState == 2) {
                    EChatChatActivity activity = EChatChatActivity.this;
                    activity.handleDownloadComplete(activity.getBaseContext(), downloadId);
                }
            }
        }
    }

    class VideoDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            if ("com.echat.chat.action.DOWNLOAD_VIDEO".equals(action)) {
                // Both extras are read only for the DOWNLOAD_VIDEO action; any other action is
                // ignored.
                String videoUrl = extras.getString("extra_video_url");
                String fileName = extras.getString("extra_video_file_name");
                EChatChatActivity activity = EChatChatActivity.this;
                activity.downloadVideo(activity, videoUrl, fileName);
            }
        }
    }

    private interface StringResultCallback {
        void onSuccess(String value);

        void onFailure(String message);
    }

    /**
     * Runs on the main thread because it can start a fullscreen player. A player loader registered
     * with the SDK takes over fully; its exceptions are only logged, with no toast.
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
                    // The system-backed player is set first so playback still works when the
                    // ijkplayer classes are absent. Creating an IjkMediaPlayer throws
                    // NoClassDefFoundError in that case and the default stays.
                    JZVideoPlayer.setMediaInterface(new JZCustomMediaSystem());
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
                        // For content URIs, ijkplayer gets a file descriptor opened here, while
                        // the system player takes the URI string. Cover data is attached only to
                        // non-content URLs.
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
                            if (!TextUtils.isEmpty(cover)) {
                                String objectUrl = sourceUrl == null ? url : sourceUrl;
                                // objects holds {cover, sourceUrl}, or {cover, url} when sourceUrl
                                // is null.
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

    @Override
    public void showToast(ToastMessage message) {
        if (message == null) {
            return;
        }
        // Only "short" and "long" are shown; any other type is dropped without notice.
        switch (message.type) {
            case "short":
                ToastUtils.showShortSafe(message.message);
                break;
            case "long":
                ToastUtils.showLongSafe(message.message);
                break;
        }
    }

    @Override
    public void requestNetworkType() {
        final NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        // The network type is read on the calling thread, and the answer to the page is posted
        // through handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadJSFun(EchatMessage.of("getNetworkType", networkType.name()).toJSONString());
            }
        });
    }

    @Override
    public void showMessageDialog(DialogMessage message) {
        if (message == null) {
            return;
        }
        // Each button posts its reply through handler instead of calling loadJSFun from the click
        // listener. Non-cancelable dialogs make sure the page only gets a reply from a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message.title).setMessage("" + message.message);
        switch (message.type) {
            case "alert":
                builder.setCancelable(false);
                // An alert always replies with code 0. Only the first label is used, so extra
                // labels are ignored.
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
                // Fewer than two labels are replaced by the localized ok/cancel pair.
                // buttonLabels[0] goes on the negative button and replies 1; buttonLabels[1] goes
                // on the positive button and replies 0.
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
                // Same label rule as confirm. Only the buttonLabels[0] button sends back the typed
                // text; the other replies 0 with null.
                if (message.buttonLabels == null || message.buttonLabels.length < 2) {
                    message.buttonLabels = new String[]{I18nUtils.getInstance(this).getString("ok"),
                            I18nUtils.getInstance(this).getString("cancel")};
                }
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
        // Any other type is shown with title and message only, default cancelable, and sends no
        // reply to the page.
        builder.show();
    }

    @Override
    public void handleStatusCode(int code) {
        // The code is recorded before dispatch, even for codes that start nothing. 20001 and 20003
        // both open the camera.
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
                    // A configured size of 0 means no value was set; the fallback is 5 * 1024 *
                    // 1024 = 5,242,880 bytes. The camera screen gets it as extra_size.
                    long uploadFileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
                    if (uploadFileSize == 0) {
                        uploadFileSize = 5 * 1024 * 1024;
                    }
                    intent.putExtra("extra_size", uploadFileSize);

                    // Request code 17021 marks a multi-select flow and 17022 a single one, so the
                    // result handler can tell them apart.
                    if (multi) {
                        startActivityForResult(intent, 17021);
                    } else {
                        startActivityForResult(intent, 17022);
                    }
                }

                @Override
                public void onDenied() {
                    DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                }
            }).request();
        } else if ("gallery".equals(type)) {
            // Without storage access, this asks for it and returns. On grant it calls itself again
            // with the same arguments, so the picker opens only once access is held.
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
                        DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                    }
                }).request();
                return;
            }

            final PackageManager packageManager = getPackageManager();

            //华为10 系统适配，用华为10 系统自带的相册
            boolean huawei10 = false;
            // The major ROM version is the text before the first dot, e.g. "10.0.1" gives "10".
            // Only then is the built-in gallery used, and only if com.android.gallery3d is
            // installed; otherwise the library picker below is used.
            if (RomUtils.isHuawei()) {
                final String version = RomUtils.getRomInfo().getVersion();
                String[] arr = version.split("\\.");
                if (arr.length > 0 && "10".equals(arr[0])) {
                    huawei10 = true;
                }
            }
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

                // Finds the gallery's own activity that answers ACTION_PICK so the intent can name
                // it directly.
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
                intent.setType("video/*;image/*");
                if (multi) {
                    // 17006 and 17007 mark the system-gallery path, separate from the library
                    // picker codes 17001/17002.
                    startActivityForResult(intent, 17006);
                } else {
                    startActivityForResult(intent, 17007);
                }

            } else {

                // GIFs are limited to 320x320 and 5,242,880 bytes, separate from the upload size
                // limit set below.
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
                long uploadFileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
                if (uploadFileSize == 0) {
                    uploadFileSize = 5 * 1024 * 1024;
                }
                selectionCreator.maxFileSize(uploadFileSize);
                final long maxFileSize = uploadFileSize;
                selectionCreator.setOnMaxFileSizeListener(new OnMaxFileSizeListener() {
                    @Override
                    public void triggerLimit() {
                        // Shows the limit in whole megabytes: 5,242,880 bytes gives 5, and the int
                        // cast drops any fraction, so 1.5 MB shows as 1.
                        ToastUtils.showShort(String.format(I18nUtils.getInstance(getBaseContext()).getString("ExceedSizeLimit"),
                                (int) ConvertUtils.byte2MemorySize(maxFileSize, 1024 * 1024)));
                    }
                });

                if (multi) {
                    // Before Lollipop, multi-select is capped at one item. Otherwise up to 9
                    // images and 1 video can be picked.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        selectionCreator.maxSelectable(1);
                    } else {
                        selectionCreator.maxSelectablePerMediaType(9, 1);
                    }
                    selectionCreator.forResult(17001);
                } else {
                    // Single mode lets the page set the image count through maxSelectSize; video
                    // stays at 1.
                    selectionCreator.maxSelectablePerMediaType(maxSelectSize, 1);
                    selectionCreator.forResult(17002);
                }

            }
        }
    }

    @Override
    public void reportUploadError(int type) {
        try {
            // Sends
            // {"functionName":"errorCallback","value":{"errorFunctionName":"uploadMediaV2","type":type}}
            // to the page.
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

    public void prepareUpload(UploadMediaObject mediaObject) {
        JSONObject result = new JSONObject();
        try {
            result.put("functionName", "prepareUpload");
            // The JSON round trip embeds the upload object as a nested object rather than a quoted
            // string. This runs on the caller's thread, unlike reportUploadSuccess.
            result.put("value", JsonUtil.fromJson(JsonUtil.toJSON(mediaObject)));
            loadJSConnectionFun(result.toString());
        } catch (JSONException e) {
            LogUtils.eTag("EChat_UI", e);
        }
    }

    /**
     * Also used to report failed uploads with sendStatus 3. It always switches to the main thread
     * because it is called from request callbacks.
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

    private void enqueueUpload(String path, int mediaType){
        UploadMediaObject object = new UploadMediaObject(path, mediaType);
        // The object is queued before the page is told, so it is already waiting when
        // prepareUpload reaches the page.
        uploadQueue.offer(object);
        prepareUpload(object);
    }

    private void scheduleUpload(String path, int mediaType){
        enqueueUpload(path, mediaType);
        // Sends message 151 only when none is pending, so a burst of enqueues wakes the upload
        // handler once.
        if(!uploadHandler.hasMessages(151)){
            uploadHandler.sendEmptyMessage(151);
        }
    }

    private void requestUploadToken(final UploadMediaObject object) {
        // 上传服务类型只能是 1 或 2
        int serviceState = ChatCore.getInstance().getServiceState();
        if (serviceState > 2 || serviceState < 1) {
            serviceState = 1;
        }
        // Captured after clamping, so the token is tagged with the same service type whose URL was
        // used. Type 1 uses HTTP_MEIDA_TOEKN[0] and type 2 uses HTTP_MEIDA_TOEKN[1].
        final int uploadServiceType = serviceState;
        String url = "https://" + ChatCore.getInstance().getApiServerHost() + EChatConstants.HTTP_MEIDA_TOEKN[(serviceState - 1)];

        RequestUtils.getInstance(this).requestAsyn(url, 0, new HashMap<String, String>(){{
            put("token", ChatCore.getInstance().getWorkOrderToken().token);
            put("nonce",ChatCore.getInstance().getWorkOrderToken().nonce);
            put("companyId", String.valueOf(ChatCore.getInstance().getCompanyId()));
            put("requesterVisitorId", ChatCore.getInstance().getVisitorId());
            put("fileType", String.valueOf(object.fileType));
            // One token per request, which matches reading only the first entry of data.
            put("tokenNum", "1");
        }}, new RequestUtils.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                parseUploadToken((String) result);
            }

            public void parseUploadToken(String httpUploadTokenStr) {
                JSONObject httpUploadToken = JsonUtil.fromJson(httpUploadTokenStr);
                JSONObject result = httpUploadToken.optJSONObject("result");
                // A token is used only when successful is 1 and dataType is 4. Any other reply
                // counts toward the retry counter and marks the object failed (sendStatus 3).
                if (httpUploadToken.optInt("successful") == 1 && result.optInt("dataType") == 4) {
                    JSONObject token = result.optJSONArray("data").optJSONObject(0);
                    if (token == null) {
                        adjustRetryCount();
                        object.sendStatus = 3;
                        reportUploadSuccess(object);
                    } else {
                        try {
                            // uploadServiceType is stored inside the token JSON, so
                            // UploadV2Service receives it with tokenString.
                            token.putOpt("uploadServiceType", uploadServiceType);
                        } catch (JSONException e) {
                        }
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
        // chatMode is used here as the failure counter. Starting from 0, the first three calls
        // raise it to 1, 2 and 3; the fourth finds 3 > 2, switches the type and resets the counter
        // to 0.
        if(ChatCore.getInstance().getChatMode() > 2){
            // A value of 2 or more becomes 1 and 1 becomes 2. Values below 1 are left unchanged;
            // requestUploadToken treats them as 1.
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

}
