package com.landaria.echatsdk.ui.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import com.echat.matisse.Matisse;
import com.echat.matisse.MimeType;
import com.landaria.echatsdk.IEChatConnectService;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.data.source.WebSocketMessageDataSource;
import com.landaria.echatsdk.model.EchatMessage;
import com.landaria.echatsdk.model.MapPoi;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.VideoLocalMsg;
import com.landaria.echatsdk.model.msg.send.RequestUploadMsg;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.FileUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {

    private static final int MAX_MEDIA_COUNT = 100;
    private static final int BATCH_SIZE = 25;
    private boolean choosingFile;
    private ObjectAnimator animator;
    private Uri cameraImageUri;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    private IEChatConnectService connectService;
    boolean isMapAvailable;
    boolean isActive;

    /**
     * This receiver handles finished downloads. Ids in downloadIds show a "saveSuccess" toast.
     * Other ids are passed to handleDownloadedFile() only when downloadMode is 2.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                // If the extra is missing, the id defaults to -1.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                if (EChatChatActivity.this.downloadIds.contains(downloadId)) {
                    // The id is removed so that a repeated broadcast for the same download does
                    // not show the toast twice.
                    EChatChatActivity.this.downloadIds.remove(Long.valueOf(downloadId));
                    ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this.getBaseContext())
                            .getString("saveSuccess"));
                } else if (EChatChatActivity.downloadMode == 2) {
                    EChatChatActivity activity = EChatChatActivity.this;
                    activity.handleDownloadedFile(activity.getBaseContext(), downloadId);
                }
            }
        }
    }

    private interface ResultCallback {
        void onSuccess(String result);

        void onFailure(String message);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These flags are cleared before any dispatch, so every result resets them, including
        // cancelled and unknown ones.
        choosingFile = false;
        isActive = false;
        if (requestCode == 17003) {
            if (resultCode == RESULT_OK) {
                MapPoi mapData;
                if (EChatSDK.getInstance().getMapLoader() != null) {
                    mapData = EChatSDK.getInstance().getMapLoader().handleMapResult(requestCode, resultCode,
                            data);
                } else {
                    // Without a custom map loader, the result must carry the chosen point as a
                    // Serializable under "extra_map_poi".
                    mapData = (MapPoi) data.getSerializableExtra("extra_map_poi");
                }
                EchatMessage<MapPoi> echatMessage = new EchatMessage<>();
                echatMessage.functionName = "location";
                echatMessage.value = mapData;
                // The point reaches the page as JSON with functionName "location".
                loadJSFun(echatMessage.toJSONString());
            }
        } else if (requestCode == 17004 || requestCode == 17005) {
            // Without a custom media loader, this branch does nothing and only the final dismiss
            // runs.
            if (EChatSDK.getInstance().getMeidaLoader() != null) {
                List<Map<String, String>> list = EChatSDK.getInstance().getMeidaLoader().handleMediaResult(this,
                        requestCode, resultCode, data);
                LogUtils.iTag("EChat_UI", "custom media loader:", list);
                if (list != null && !list.isEmpty()) {
                    boolean isReady = true;
                    boolean isVideo = false;
                    // Each entry from the custom loader must have a "video" or a "picture" value.
                    // When both are set, "video" wins. An entry with neither stops the loop; with
                    // isMapAvailable set, it also dismisses the chooser and leaves the method.
                    // Images keep the loop going, but the first video ends it.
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
                        if (isVideo) {
                            if (isMapAvailable) {
                               // While isMapAvailable is set, the picked media is not sent as a
                               // message. It is stored in cameraImageUri and handed on through
                               // onFileChooserDismissed().
                               cameraImageUri =  findOrInsertImageUri(this, video);
                               onFileChooserDismissed();
                            } else {
                                // Before Android 10 the file is read by its path. From Android 10
                                // on, scoped storage means it is handled as a content URI instead.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    int state = EChatPrivacyUtils.compareFileRules(video);
                                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                                        // A thumbnail is created from the video only when the
                                        // loader did not supply a picture.
                                        if (TextUtils.isEmpty(image)) {
                                            image = EChatUtils.createThumbnailFromVideo(video);
                                        }
                                        sendLocalVideo(image, video);
                                    } else {
                                        ToastUtils.showShortSafe(EChatPrivacyUtils.FileRulesConstants.getFileRulesMessage(state));
                                    }
                                } else {
                                    // The path is turned into a content URI, and the thumbnail
                                    // comes from that URI, not from the "picture" value.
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
        } else if (requestCode == 17001) {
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
                    // Only the first selected path is kept, as cameraImageUri.
                    List<String> mSelected = Matisse.obtainPathResult(data);
                    if (!mSelected.isEmpty()) {
                        LogUtils.iTag("EChat_UI", "Gallery path: " + mSelected.get(0));
                        cameraImageUri = Uri.fromFile(new File(mSelected.get(0)));
                    }
                    onFileChooserDismissed();
                } else {
                    final List<Uri> imageResult = Matisse.obtainResult(data);
                    // Only the first selected item decides between video and image handling. A
                    // mixed selection is handled as its first item's type. If the type check
                    // throws, the selection is treated as images.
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

                    // A video selection sends only its first item. The other items are ignored.
                    if (shouldVideo) {
                        final List<String> imageResultPath = new ArrayList<>();
                        // The path list is filled only when Matisse returns one. The Android 10
                        // branch uses the URI list instead.
                        if (Matisse.obtainPathResult(data) != null) {
                            imageResultPath.addAll(Matisse.obtainPathResult(data));
                        }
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
                            if (mSelected.size() > 0) {
                                // Each image is checked and compressed on its own. A rejected file
                                // shows a toast but does not stop the rest of the selection.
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
        } else if (requestCode == 17021) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String filePath = null;
                // Result code 101 carries an image path, 102 a video path, and 103 shows the
                // camera permission toast. Any other code leaves filePath null, so cameraImageUri
                // stays unchanged.
                if (resultCode == 101) {
                    filePath = CameraActivity.getImagePath(data);
                }
                if (resultCode == 102) {
                    filePath = CameraActivity.getVideoPath(data);
                }
                if (resultCode == 103) {
                    ToastUtils.showShortSafe(I18nUtils.getInstance(this).getString("checkCameraPermission"));
                }
                // An empty path leaves cameraImageUri as it was before the chooser is dismissed.
                if (!TextUtils.isEmpty(filePath)) {
                    cameraImageUri = Uri.fromFile(new File(filePath));
                }
                onFileChooserDismissed();
            } else {
                if (resultCode == 101) {
                    String filePath = CameraActivity.getImagePath(data);
                    if (!TextUtils.isEmpty(filePath)) {
                        // The camera may return either a content URI or a plain path, so the
                        // compress method is chosen to match.
                        if (EChatUtils.isContent(filePath)) {
                            compressUris(new Uri[]{Uri.parse(filePath)});
                        } else {
                            compressFiles(new String[]{filePath});
                        }
                    }
                    // Returning here skips the onFileChooserDismissed() call at the end of this
                    // method.
                    return;
                } else if (resultCode == 102) {
                    String thumbnailPath = CameraActivity.getImagePath(data);
                    String videoPath = CameraActivity.getVideoPath(data);
                    // The file-path route is taken only when both the thumbnail and the video are
                    // plain paths. If either one is a content URI, both are parsed as URIs.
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
        } else if (requestCode == 17022) {
            // This branch has the same result codes as the camera branch above. Images are
            // compressed with the false flag, and videos go to scheduleUpload() instead of being
            // sent as local video messages.
            if (resultCode == 101) {
                String filePath = CameraActivity.getImagePath(data);
                if (!TextUtils.isEmpty(filePath)) {
                    if (EChatUtils.isContent(filePath)) {
                        compressUris(false, new Uri[]{Uri.parse(filePath)});
                    } else {
                        compressFiles(false, new String[]{filePath});
                    }
                }
                // Returning here skips the onFileChooserDismissed() call at the end of this
                // method.
                return;
            } else if (resultCode == 102) {
                String thumbnailPath = CameraActivity.getImagePath(data);
                String videoPath = CameraActivity.getVideoPath(data);
                if (!EChatUtils.isContent(thumbnailPath) && !EChatUtils.isContent(videoPath)) {
                    int state = EChatPrivacyUtils.compareFileRules(videoPath);
                    if (EChatPrivacyUtils.FileRulesConstants.isOK(state)) {
                        // The 4 passed here is the same file type value that
                        // sendVideoLocalMessage() puts into RequestUploadMsg.ft for videos.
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
        } else if (requestCode == 17002) {
            // This gallery branch mirrors the one above. Images are compressed with the false
            // flag, and a video is queued through scheduleUpload() instead of being sent as a
            // local video message.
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
                        // Only the first URI is checked and uploaded.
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
        } else if (requestCode == 17007) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // Video versus image is decided only by whether the URI text contains "video". No
                // MIME type is queried here.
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
        } else if (requestCode == 17006) {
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
        // Every branch that does not return early ends here. That includes cancelled results and
        // unknown request codes. Branches that already called onFileChooserDismissed() without
        // returning reach this call a second time.
        onFileChooserDismissed();
    }



    /**
     * Names come from the last path segment, so "/sdcard/DCIM/a.mp4" gives "a.mp4". The thumbnail
     * and video paths must be file paths, not content URIs.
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
     * A content URI has no usable file name in its path, so both names are queried through the
     * content resolver.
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
     * The clientFileId taken from videoLocalMsg links the web message, the upload request and the
     * stored record, so all three must use the same value.
     */
    private void sendVideoLocalMessage(VideoLocalMsg videoLocalMsg) {
        // The stored message is built from the initial state. Its data is replaced only in the
        // unavailable branch below, where it must carry the changed status.
        WebSocketMessage webSocketMessage = MessageUtils.Model2WebSocketMessage(JsonUtil.toJSON(videoLocalMsg), "video_local",
                ChatCore.getInstance().getMessageGroupId(), videoLocalMsg.getClientFileId());
        String clientFileId = videoLocalMsg.getClientFileId();
        try {
            JSONObject prepareUploadObject = new JSONObject();
            // The page is told about the upload through "prepareUpload" before the session is
            // started or marked with status 3.
            prepareUploadObject.put("functionName", "prepareUpload");
            prepareUploadObject.put("value", JsonUtil.fromJson(JsonUtil.toJSON(videoLocalMsg)));
            loadJSConnectionFun(prepareUploadObject.toString());
            RequestUploadMsg requestUploadMsg = new RequestUploadMsg();
            requestUploadMsg.setEt(requestUploadMsg.getEt());
            requestUploadMsg.ft = 4;
            requestUploadMsg.clientFileId = clientFileId;
            requestUploadMsg.uploadServiceType = ChatCore.getInstance().getServiceState();
            if (isChatAvailable()) {
                // When the chat is available, the stored record keeps the initial sendStatus of 1.
                connectService.startSession(JsonUtil.toJSON(requestUploadMsg));
            } else {
                // When the chat is unavailable, status 3 is pushed to the page as "uploadProgress"
                // and copied into the message before it is saved.
                videoLocalMsg.sendStatus = 3;
                final JSONObject uploadObject1 = new JSONObject();
                uploadObject1.put("functionName", "uploadProgress");
                uploadObject1.put("value", JsonUtil.fromJson(JsonUtil.toJSON(videoLocalMsg)));
                loadJSConnectionFun(uploadObject1.toString());
                webSocketMessage.setData(JsonUtil.toJSON(videoLocalMsg));
            }
            // The returned message id is not used.
            ChatCore.getInstance().getWebSocketMessageRepository().save(webSocketMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
                @Override
                public void onLoaded(Long messageId) {

                }
            });
        } catch (JSONException e) {
            // Both catches only log. If anything throws before save(), the message is not stored,
            // even though the page may already have received "prepareUpload".
            LogUtils.eTag("EChat_UI", e);
        } catch (Exception e) {
            LogUtils.eTag("EChat_UI", e);
        }
    }


}
