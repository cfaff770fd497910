/*
 * Handles the web page's request to pick and upload photos or videos. It parses the JSON
 * arguments, gets permissions and opens the camera screen, the Matisse picker or, on some Huawei
 * devices, the system gallery, then processes the activity result. Images go through Luban
 * compression and videos are queued as they are. Each item is put in a concurrent queue and
 * announced to the page through prepareUpload. A background handler thread takes about one queued
 * item per second, requests an upload token from the server and passes the item to
 * UploadV2Service, reporting token failures back to the page. The isUploading flag blocks a second
 * request while one is open, and the work order token stored in handle is read later when tokens
 * are requested.
 */
package com.landaria.echatsdk.ui.handle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.echat.matisse.Matisse;
import com.echat.matisse.MimeType;
import com.echat.matisse.SelectionCreator;
import com.echat.matisse.listener.OnMaxFileSizeListener;
import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.model.UploadMediaObject;
import com.landaria.echatsdk.model.WorkOrderToken;
import com.landaria.echatsdk.service.UploadV2Service;
import com.landaria.echatsdk.ui.activity.CameraActivity;
import com.landaria.echatsdk.ui.webview.AgentWeb;
import com.landaria.echatsdk.utils.ConvertUtils;
import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.FileIOUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.RomUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.imageloader.EChatImageUtils;
import com.landaria.echatsdk.utils.imageloader.GifSizeFilter;
import com.landaria.echatsdk.utils.luban.Luban;
import com.landaria.echatsdk.utils.luban.OnCompressListener;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses getActivity() and agentWeb from BaseHandle to open screens and to call back into the page;
 * each instance owns one upload thread, one queue and one URI-to-path cache.
 */
public class UploadMediaV2 extends BaseHandle {

    /**
     * Reported as errorFunctionName inside every errorCallback payload built by notifyError.
     */
    public static final String FUNCTION_NAME = "uploadMediaV2";
    /**
     * Used here only as the value returned by getType.
     */
    public static final int MAX_COUNT = 8;

    /**
     * The what code of the self-reposting upload message on mediaHandler; queueUpload checks for
     * it before sending a new one.
     */
    private static final  int MSG_UPLOAD = 0x97;
    /**
     * Set when handle accepts a request, and handle drops further requests while it is true. It is
     * cleared on invalid input, on a denied permission, at the end of onActivityResult and in the
     * compression callbacks.
     */
    private boolean isUploading = false;
    /**
     * Bound to the looper of the HandlerThread started in the constructor, so token requests are
     * started off the UI thread.
     */
    private MediaHandler mediaHandler = null;

    /**
     * Concurrent because items are offered from onActivityResult, from compression callbacks and
     * from the disk IO executor, while MediaHandler polls it on its own thread.
     */
    private Queue<UploadMediaObject> pendingQueue = new ConcurrentLinkedQueue<>();

    /**
     * Starts a dedicated upload thread for each instance; the handler must exist before
     * queueUpload is first reached.
     */
    public UploadMediaV2(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
        HandlerThread uploadThread = new HandlerThread("MediaHandler");
        uploadThread.start();
        mediaHandler = new MediaHandler(uploadThread.getLooper());
    }


    /**
     * Returns null on every path; the page learns results only through callbacks. Example:
     * {"type":"gallery","maxNum":3,"token":"t","nonce":"n"} stores the token pair and opens the
     * picker with room for three images. A maxNum of 0, which is also what a missing key gives, or
     * any type other than camera, gallery or all clears the flag and reports error type 0.
     */
    @Override
    public String handle(String value) {
        LogUtils.wTag( "Inject", "handle successful");
        // With no activity, error type 1 is reported and the flag is left as it was.
        if (getActivity() == null) {
            notifyError(1);
            return null;
        }
        // A request that arrives while another is open is dropped with no error callback.
        if (isUploading) {
            return null;
        }
        isUploading = true;
        JSONObject valueJON = JsonUtil.fromJson(value);
        String type = valueJON.optString("type");
        int requestType = valueJON.optInt("requestType");
        valueJON.optInt("isSave");
        int maxNum = valueJON.optInt("maxNum");
        String token = valueJON.optString("token");
        String nonce = valueJON.optString("nonce");
        // Stored before the arguments are checked, so even a rejected request replaces the token
        // pair that requestUploadToken later sends.
        ChatCore.getInstance().setWorkOrderToken(new WorkOrderToken(token, nonce));
        if (maxNum == 0) {
            isUploading = false;
            notifyError(0);
            return null;
        }
        if ("camera".equals(type) || "gallery".equals(type) || "all".equals(type)) {
            selectMedia(type, requestType, maxNum);
            // selectMedia has branches only for camera and gallery, so for all nothing is opened
            // and the flag is cleared at once. Camera and gallery keep the flag set until a result
            // or a denial arrives.
            if ("all".equals(type)) {
                isUploading = false;
            }
        } else {
            isUploading = false;
            notifyError(0);
        }
        return null;
    }

    /**
     * Opens a screen and returns at once; the outcome arrives later in onActivityResult under one
     * of three request codes.
     */
    public void selectMedia(String type, int requestType, int maxNum) {
        if ("camera".equals(type)) {
            // The camera path needs the storage, camera and microphone groups; the rationale
            // dialog appears when the permission utility asks for one.
            PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.CAMERA", "android.permission-group.MICROPHONE").rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    DialogHelper.showRationaleDialog(shouldRequest, getActivity());
                }
            }).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    long fileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
                    // A configured uploadFileSize of 0 falls back to DEFAULT_UPLOAD_SIZE, and
                    // CameraActivity gets the limit as extra_size.
                    intent.putExtra("extra_size", fileSize == 0 ? EChatConstants.DEFAULT_UPLOAD_SIZE : fileSize);
                    getActivity().startActivityForResult(intent, EChatConstants.REQUEST_CODE_FROM_CAMERA_NOT_MESSAGE);
                }

                @Override
                public void onDenied() {
                    // A denial ends the request, so the flag is cleared here; no error goes to the
                    // page.
                    isUploading = false;
                    DialogHelper.showOpenAppSettingDialog(getActivity());
                }
            }).request();
        } else if ("gallery".equals(type)) {
            // Without both storage permissions the group is requested. Once it is granted,
            // selectMedia runs again with the same arguments and now passes this check. The return
            // keeps the picker from opening before the grant.
            if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                PermissionUtils.permission("android.permission-group.STORAGE").rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(shouldRequest, getActivity());
                    }
                }).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        selectMedia(type, requestType, maxNum);
                    }

                    @Override
                    public void onDenied() {
                        isUploading = false;
                        DialogHelper.showOpenAppSettingDialog(getActivity());
                    }
                }).request();
                return;
            }
            //华为手机适配：ROM 版本为 10 且装有系统相册时调用系统相册，其他方式照旧
            boolean resultOfGallery = false;
            final PackageManager mPackageManager = getActivity().getPackageManager();
            if (RomUtils.isHuawei()) {
                RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
                // Only the major ROM version is compared. For example, 10.0.1 splits to 10, 0 and
                // 1 and matches, while 9.1.0 does not.
                String[] versionNumbers = romInfo.getVersion().split("\\.");
                if (versionNumbers.length > 0 && "10".equals(versionNumbers[0])) {
                    try {
                        // If the gallery3d package is missing, NameNotFoundException is thrown and
                        // the code falls back to the Matisse picker.
                        PackageInfo pInfo = mPackageManager.getPackageInfo("com.android.gallery3d", 0);
                        resultOfGallery = pInfo != null;
                    } catch (PackageManager.NameNotFoundException e) {
                        resultOfGallery = false;
                    }
                }
            }

            if (resultOfGallery) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                // Finds the activity in gallery3d that answers ACTION_PICK so the intent can
                // target it by component.
                List<ResolveInfo> list = mPackageManager.queryIntentActivities(pickIntent, 0);
                String componentName = null;
                for (ResolveInfo resolveInfo : list) {
                    if ("com.android.gallery3d".equals(resolveInfo.activityInfo.packageName)) {
                        componentName = resolveInfo.activityInfo.name;
                        break;
                    }
                }
                pickIntent.setComponent(new ComponentName("com.android.gallery3d", componentName));
                pickIntent.setPackage("com.android.gallery3d");
                pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pickIntent.setType("video/*;image/*");
                // The result comes back under REQUEST_CODE_FROM_SYSTEM_GALARY_NOT_MESSAGE with one
                // URI in getData.
                getActivity().startActivityForResult(pickIntent, EChatConstants.REQUEST_CODE_FROM_SYSTEM_GALARY_NOT_MESSAGE);
            } else {
                // Matisse picker over all media types with capture and numbering turned off. GIFs
                // pass through GifSizeFilter with 320 by 320 and 5 * 1024 * 1024 byte arguments.
                // choose(..., true) keeps images and videos from being mixed in one selection.
                SelectionCreator selectionCreator = Matisse.from(getActivity())
                        .choose(MimeType.ofAll(), true)
                        .theme(R.style.Matisse_EChat)
                        .capture(false)
                        .countable(false)
                        .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                        .gridExpectedSize(getActivity().getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .originalEnable(false)
                        .autoHideToolbarOnSingleTap(true)
                        .imageEngine(EChatImageUtils.getImageLoader())
                        ;

                long fileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
                if (fileSize == 0) {
                    fileSize = EChatConstants.DEFAULT_UPLOAD_SIZE;
                }
                selectionCreator.maxFileSize(fileSize);
                final long finalFileSize = fileSize;
                selectionCreator.setOnMaxFileSizeListener(new OnMaxFileSizeListener() {
                    @Override
                    public void triggerLimit() {
                        // The byte limit is converted with 1048576 as the unit and cast to int, so
                        // a limit of 10485760 bytes is shown as 10.
                        ToastUtils.showShort(String.format(I18nUtils.getInstance(getActivity().getBaseContext()).getString("ExceedSizeLimit"), (int) ConvertUtils.byte2MemorySize(finalFileSize, 1048576)));
                    }
                });
                // Allows up to maxNum images but only one video in a selection.
                selectionCreator.maxSelectablePerMediaType(maxNum, 1);
                selectionCreator.forResult(EChatConstants.REQUEST_CODE_FROM_ALBUM_NOT_MESSAGE);
            }
        }

    }

    /**
     * Builds {functionName: errorCallback, value: {errorFunctionName: uploadMediaV2, type: error}}
     * and hands it to the page on the UI thread. Type 0 is used here for bad arguments, and type 1
     * for a missing activity or a failed compression or copy.
     */
    private void notifyError(final int error) {
        try {
            final JSONObject jsonArgs = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("errorFunctionName", FUNCTION_NAME);
            jsonObject.putOpt("type", error);
            jsonArgs.putOpt("functionName", "errorCallback");
            jsonArgs.putOpt("value", jsonObject);
            EChatUtils.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.c().a("callEchatJs", jsonArgs.toString());
                }
            });
        } catch (JSONException e) {
            LogUtils.eTag("EChat_Handle", e);
        }
    }

    /**
     * Every branch except camera result 101 ends by clearing isUploading. Image compression
     * started here keeps running after that and queues its output when done.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.wTag( "Inject", "onResult successful");
        // Request codes: REQUEST_CODE_FROM_ALBUM_NOT_MESSAGE is the Matisse picker,
        // REQUEST_CODE_FROM_SYSTEM_GALARY_NOT_MESSAGE is the Huawei system gallery and
        // REQUEST_CODE_FROM_CAMERA_NOT_MESSAGE is CameraActivity.
        if (requestCode == EChatConstants.REQUEST_CODE_FROM_ALBUM_NOT_MESSAGE && resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> uris = Matisse.obtainResult(data);
            boolean selectVideo = false;
            // Only the first URI is tested against the video MIME types. Because the picker does
            // not mix media types, that one test decides how the whole selection is handled.
            Set<MimeType> checkVideo = MimeType.ofVideo();
            try {
                if (uris != null && !uris.isEmpty()) {
                    for (MimeType mimeType : checkVideo) {
                        if (mimeType.checkType(getActivity().getContentResolver(), uris.get(0))) {
                            selectVideo = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // If the MIME check fails, it is logged and the selection is handled as images.
                LogUtils.eTag("EChat_Handle", e);
            }
            if (selectVideo) {
                List<String> paths = new ArrayList<>();
                if (Matisse.obtainPathResult(data) != null) {
                    paths.addAll(Matisse.obtainPathResult(data));
                }
                // Below Android 10 the file path from Matisse is checked with the path rules. From
                // Android 10 on, the content URI is checked and its string is queued instead. In
                // both cases only the first item is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String pathStr = paths.get(0);
                    int rules = EChatPrivacyUtils.compareFileRules(pathStr);
                    if(EChatPrivacyUtils.FileRulesConstants.isOK(rules)) {
                        // Videos are queued directly with fileType 4, with no compression.
                        queueUpload(pathStr, 4);
                    } else {
                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(rules));
                    }
                } else {
                    Uri uri = uris.get(0);
                    int rules = EChatPrivacyUtils.compareFileRules(getActivity(), uri);
                    if(EChatPrivacyUtils.FileRulesConstants.isOK(rules)) {
                        queueUpload(uri.toString(), 4);
                    } else {
                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(rules));
                    }
                }
            } else {
                // Images are checked one by one. Each allowed image starts its own compression
                // with a one-element array, and a rejected image only shows a toast without
                // stopping the others.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    List<String> paths = new ArrayList<>();
                    if (Matisse.obtainPathResult(data) != null) {
                        paths.addAll(Matisse.obtainPathResult(data));
                    }
                    if (paths.size() > 0) {
                        for (String pathStr : paths) {
                            int rules = EChatPrivacyUtils.compareFileRules(pathStr);
                            if(EChatPrivacyUtils.FileRulesConstants.isOK(rules)) {
                                compressPaths(new String[]{pathStr});
                            } else {
                                ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(rules));
                            }
                        }
                    }
                } else {
                    List<Uri> selectedUris = Matisse.obtainResult(data);
                    if (selectedUris != null && selectedUris.size() > 0) {
                        for (Uri uri : selectedUris) {
                            int rules = EChatPrivacyUtils.compareFileRules(getActivity(), uri);
                            if(EChatPrivacyUtils.FileRulesConstants.isOK(rules)) {
                                compressUris(new Uri[]{uri});
                            } else {
                                ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(rules));
                            }
                        }
                    }
                }
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_SYSTEM_GALARY_NOT_MESSAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 华为系统相册返回结果
                Uri uri = data.getData();
                // The media type is judged from the URI text: any URI string containing video is
                // handled as a video, and anything else as an image.
                if (uri.toString().contains("video")) {
                    int rules = EChatPrivacyUtils.compareFileRules(getActivity(), uri);
                    if(EChatPrivacyUtils.FileRulesConstants.isOK(rules)) {
                        queueUpload(uri.toString(), 4);
                    } else {
                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(rules));
                        isUploading = false;
                    }
                } else {
                    int rules = EChatPrivacyUtils.compareFileRules(getActivity(), uri);
                    if(EChatPrivacyUtils.FileRulesConstants.isOK(rules)) {
                        compressUris(new Uri[]{uri});
                    } else {
                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(rules));
                        isUploading = false;
                    }
                }
            }
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_CAMERA_NOT_MESSAGE) {
            // Result 101 is handled as an image. A content URI string goes to compressUris, a
            // plain path goes to compressPaths, and an empty path ends the request.
            if (resultCode == 101) {
                final String path = CameraActivity.getImagePath(data);
                if (!TextUtils.isEmpty(path)) {
                    if (EChatUtils.isContent(path)) {
                        compressUris(new Uri[]{Uri.parse(path)});
                    } else {
                        compressPaths(new String[]{path});
                    }
                } else {
                    isUploading = false;
                }
                // Returns before the isUploading = false at the end of this method, leaving the
                // compress callbacks to clear isUploading.
                return;
            }
            // Result 102 is handled as a video. If either returned string is a content URI, the
            // video string is checked as a URI; otherwise it is checked as a file path. Either way
            // it is queued with fileType 4.
            if (resultCode == 102) {
                final String path = CameraActivity.getImagePath(data);
                final String uriStr = CameraActivity.getVideoPath(data);
                if (EChatUtils.isContent(path) || EChatUtils.isContent(uriStr)) {
                    Uri uri = Uri.parse(uriStr);
                    int rules = EChatPrivacyUtils.compareFileRules(getActivity(), Uri.parse(uriStr));
                    if(EChatPrivacyUtils.FileRulesConstants.isOK(rules)) {
                        queueUpload(uri.toString(), 4);
                    } else {
                        ToastUtils.showLongSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(rules));
                    }
                } else {
                    int rules = EChatPrivacyUtils.compareFileRules(uriStr);
                    if(EChatPrivacyUtils.FileRulesConstants.isOK(rules)) {
                        queueUpload(uriStr, 4);
                    } else {
                        ToastUtils.showLongSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(rules));
                    }
                }
            }
            // Result 103 only shows the checkCameraPermission toast.
            if (resultCode == 103) {
                ToastUtils.showShortSafe( I18nUtils.getInstance(getActivity()).getString("checkCameraPermission"));
            }
        }
        isUploading = false;
    }

    /**
     * After the first message is sent, MediaHandler reposts itself every second, so hasMessages is
     * normally true and later calls only enqueue. The check keeps a burst of uploads from stacking
     * extra messages.
     */
    private void queueUpload(String path, int fileType) {
        enqueue(path, fileType);
        if (!mediaHandler.hasMessages(MSG_UPLOAD)) {
            mediaHandler.sendEmptyMessage(MSG_UPLOAD);
        }
    }

    /**
     * The page hears about each item through prepareUpload as soon as it is queued, before any
     * token is requested.
     */
    private void enqueue(String path, int fileType) {
        UploadMediaObject uploadMediaObject = new UploadMediaObject(path, fileType);
        pendingQueue.offer(uploadMediaObject);
        notifyPrepareUpload(uploadMediaObject);
    }

    /**
     * Runs on the MediaHandler thread and sends one asynchronous request per item for a single
     * token (tokenNum 1), using the token and nonce stored by handle. A usable answer hands the
     * item to UploadV2Service; any other outcome sets sendStatus to 3 and reports it to the page.
     */
    private void requestUploadToken(final UploadMediaObject uploadMediaObject) {
        int serviceState = ChatCore.getInstance().getServiceState();
        // serviceState is clamped to 1 or 2 because it indexes HTTP_MEDIA_TOKEN as
        // uploadServiceType - 1. For example, a state of 0 or 5 becomes 1 and uses element 0.
        if (serviceState > 2 || serviceState < 1) {
            serviceState = 1;
        }
         final int uploadServiceType = serviceState;
        RequestUtils.getInstance(getActivity()).requestAsyn(ChatCore.getInstance().getApiServerUrl() + EChatConstants.HTTP_MEDIA_TOKEN[uploadServiceType - 1], 0, new HashMap<String, String>() {{
            put("token", ChatCore.getInstance().getWorkOrderToken().token);
            put("nonce", ChatCore.getInstance().getWorkOrderToken().nonce);
            put("companyId", String.valueOf(ChatCore.getInstance().getCompanyId()));
            put("requesterVisitorId", ChatCore.getInstance().getVisitorId());
            put("fileType", String.valueOf(uploadMediaObject.fileType));
            put("tokenNum", "1");
        }}, new RequestUtils.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String str) {
                JSONObject jsonObject = JsonUtil.fromJson(str);
                JSONObject result = jsonObject.optJSONObject("result");
                // A usable answer needs successful equal to 1 and result.dataType equal to 4; only
                // the first entry of result.data is read.
                if (jsonObject.optInt("successful") == 1 && result.optInt("dataType") == 4) {
                    JSONObject data = result.optJSONArray("data").optJSONObject(0);
                    // An empty data entry and a rejected response both rotate the upload server
                    // before reporting failure.
                    if (data == null) {
                        rotateUploadServer();
                        uploadMediaObject.sendStatus = 3;
                        notifyUploadResult(uploadMediaObject);
                    } else {
                        try {
                            // Records in the token JSON which of the two server types issued it. A
                            // JSONException here is ignored and the token is still used.
                            data.putOpt("uploadServiceType", uploadServiceType);
                        } catch (JSONException e) {
                        }

                        uploadMediaObject.tokenString = data.toString();
                        LogUtils.iTag( "[feat]", JsonUtil.toJSON(uploadMediaObject));
                        // 后台处理上传文件：
                        UploadV2Service.startUpload(getActivity(), uploadMediaObject, 2);
                    }
                } else {
                    rotateUploadServer();
                    uploadMediaObject.sendStatus = 3;
                    notifyUploadResult(uploadMediaObject);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                LogUtils.eTag("EChat_Handle", errorMsg);
                // A failed request marks the item as failed but does not rotate the server.
                uploadMediaObject.sendStatus = 3;
                notifyUploadResult(uploadMediaObject);
            }
        });

    }

    /**
     * chatMode serves as a failure counter here. Calls that find it at 0, 1 or 2 increment it. The
     * next call finds 3, flips serviceState between 1 and 2 and resets chatMode to 0. Example:
     * starting from chatMode 0 and serviceState 1, the fourth rejected response switches
     * serviceState to 2. A serviceState below 1 is left as it is, and requestUploadToken clamps it
     * to 1 anyway.
     */
    private void rotateUploadServer() {
        if (ChatCore.getInstance().getChatMode() > 2) {
            if (ChatCore.getInstance().getServiceState() >= 2) {
                ChatCore.getInstance().setServiceState(1);
            } else if (ChatCore.getInstance().getServiceState() == 1) {
                ChatCore.getInstance().setServiceState(2);
            }
            ChatCore.getInstance().setChatMode(0);
        } else {
            ChatCore.getInstance().setChatMode( ChatCore.getInstance().getChatMode()+1);
        }

    }

    /**
     * Within this class it is called only after sendStatus is set to 3. The object is serialized
     * and parsed back so that value is a nested JSON object rather than a string, then sent as
     * uploadSuccess through callEchatJsConnect on the UI thread.
     */
    public void notifyUploadResult(final UploadMediaObject uploadMediaObject) {
        LogUtils.iTag( "[feat]", "error - " + JsonUtil.toJSON(uploadMediaObject));
        EChatUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject uploadCallBackObj = new JSONObject();
                    uploadCallBackObj.put("functionName", "uploadSuccess");
                    uploadCallBackObj.put("value", JsonUtil.fromJson(JsonUtil.toJSON(uploadMediaObject)));
                    agentWeb.c().a("callEchatJsConnect", uploadCallBackObj.toString());
                } catch (JSONException e) {
                    LogUtils.eTag("EChat_Handle", e);
                }
            }
        });

    }

    /**
     * Uses the same payload shape as notifyUploadResult but with functionName prepareUpload. It
     * calls the page on the current thread instead of posting to the UI thread.
     */
    public void notifyPrepareUpload(UploadMediaObject object) {
        try {
            JSONObject uploadCallBackObj = new JSONObject();
            uploadCallBackObj.put("functionName", "prepareUpload");
            uploadCallBackObj.put("value", JsonUtil.fromJson(JsonUtil.toJSON(object)));
            agentWeb.c().a("callEchatJsConnect", uploadCallBackObj.toString());
        } catch (JSONException e) {
            LogUtils.eTag("EChat_Handle", e);
        }
    }

    /**
     * Null or empty input is ignored; callers in this class pass one path at a time.
     */
    private void compressPaths(String... paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
         final String dir = PathUtils.getInternalAppCachePath();
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        compressFiles(Arrays.asList(paths));
    }

    /**
     * Null or empty input is ignored; callers in this class pass one URI at a time.
     */
    private void compressUris(Uri... uris) {
        if (uris == null || uris.length == 0) {
            return;
        }
        compressFiles(Arrays.asList(uris));
    }

    /**
     * Generic so that one Luban call takes either file paths or content URIs. Output goes to the
     * internal cache directory, which is created here if missing, and ignoreBy(2048) is passed as
     * Luban's size threshold for skipping compression. Each finished item clears isUploading and
     * is queued with fileType 1.
     */
    private <T> void compressFiles(final List<T> files) {
         final String dir = PathUtils.getInternalAppCachePath();
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        Luban.with(getActivity())
                .load(files)
                .ignoreBy(2048)
                .setTargetDir(dir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        String path = file.getAbsolutePath();
                        isUploading = false;
                        queueUpload(path, 1);
                    }

                    @Override
                    public void onSuccess(final Uri uri) {
                        isUploading = false;
                        ChatCore.getExecutors().diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                String pathStr = getCachedPath(uri);
                                if (TextUtils.isEmpty(pathStr)) {
                                    pathStr = copyUriToCache(uri);
                                    if (TextUtils.isEmpty(pathStr)) {
                                        notifyError(1);
                                        return;
                                    }
                                    cachePath(uri, pathStr);
                                }
                                queueUpload(pathStr, 1);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.eTag("EChat_Handle", e);
                        notifyError(1);
                        isUploading = false;
                    }
                }).launch();
    }


    /**
     * Maps a URI string to the path of its copy under the Upload cache directory. It is created
     * lazily with capacity 100 and filled only by cachePath.
     */
    private ArrayMap<String, String> uriPathCache;

    private ArrayMap<String, String> getUriPathCache() {
        if (uriPathCache == null) uriPathCache = new ArrayMap<>(100);
        return uriPathCache;
    }

    private String getCachedPath(Uri uri) {
        return getUriPathCache().get(uri.toString());
    }

    private void cachePath(Uri uri, String path) {
        getUriPathCache().put(uri.toString(), path);
    }

    /**
     * Returns the destination path, or null if the URI cannot be opened. Example: a _data value of
     * /storage/emulated/0/DCIM/a.jpg gives <cache>/Upload/a.jpg; with no _data column, a URI
     * ending in /media/42 gives <cache>/Upload/42.
     */
    private String copyUriToCache(Uri uri) {
        System.currentTimeMillis();
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        String sourcePath = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex("_data");
                if (dataIndex >= 0) {
                    sourcePath = cursor.getString(dataIndex);
                }
            }
            // The cursor is closed before copying; only the name is taken from it.
            cursor.close();
        }
        // The file name comes from the "_data" column when present, else from the URI. The
        // contents are then read through a file descriptor rather than from that path.
        String sourceName = sourcePath != null ? new File(sourcePath).getName() : uri.getLastPathSegment();

        String cacheDir = PathUtils.getInternalAppCachePath() + File.separator + "Upload" + File.separator;
        // Sources with the same file name map to the same destination path.
        String destPath = cacheDir + sourceName;
        File destFile = new File(destPath);
        File parentFile = destFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        FileInputStream fileInputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // If opening the descriptor throws FileNotFoundException, the method returns null
            // after the finally block closes whatever was opened.
            parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            fileInputStream = new FileInputStream(fileDescriptor);
            FileIOUtils.writeFileFromIS(destFile, fileInputStream);
        } catch (FileNotFoundException e) {
            LogUtils.eTag("EChat_Handle", e);
            return null;
        } finally {
            try {
                if (fileInputStream != null) fileInputStream.close();
            } catch (IOException e) {
                LogUtils.eTag("EChat_Handle", e);
            }
            try {
                if (parcelFileDescriptor != null) parcelFileDescriptor.close();
            } catch (IOException e) {
                LogUtils.eTag("EChat_Handle", e);
            }
        }
        return destPath;
    }

    /**
     * The type code reported to BaseHandle reuses MAX_COUNT, so it is 8.
     */
    @Override
    public int getType() {
        return MAX_COUNT;
    }


    /**
     * Runs on the upload HandlerThread and takes one item from pendingQueue per message.
     */
    private class MediaHandler extends Handler{
        public MediaHandler(Looper loop){
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            // Leftover copies of the message are removed first, one item is polled, and a new
            // message is posted 1000 ms later. Once started, the handler keeps polling once a
            // second even when the queue is empty. Items whose sendStatus is not 0 are dropped
            // without a token request.
            if(msg.what == MSG_UPLOAD){
                this.removeMessages(MSG_UPLOAD);
                UploadMediaObject media = pendingQueue.poll();
                if(media != null && media.sendStatus == 0){
                    requestUploadToken(media);
                }
                this.sendEmptyMessageDelayed(MSG_UPLOAD, 1000);
            }
        }
    }
}
