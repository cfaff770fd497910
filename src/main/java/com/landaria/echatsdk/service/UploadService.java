/*
 * Uploads chat message files on an IntentService worker thread, which handles queued requests one
 * at a time. startUpload sends an explicit intent carrying a client file id. onHandleIntent passes
 * that id to uploadMessage, which loads the matching stored messages and picks an upload server
 * from ChatConfigStore using the uploadServiceType in the message's token JSON. It then builds
 * multipart parameters from that server's comma-separated template and sends the file through
 * RequestUtils, with a separate thumbnail upload for video messages. Outcomes and throttled
 * progress values go through updateMessageStatus, which saves or notifies depending on sendStatus,
 * while putUploadStatus and removeUploadStatus mirror each file's status in ChatCore's memory
 * cache.
 */
package com.landaria.echatsdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.data.source.WebSocketMessageDataSource;
import com.landaria.echatsdk.model.UploadServiceData;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.model.msg.local.VideoLocalMsg;
import com.landaria.echatsdk.model.msg.receive.HandshakedMsg;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.RegexUtils;
import com.landaria.echatsdk.utils.TimeUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadService extends IntentService {
    /**
     * The name passed to super becomes the IntentService worker thread name; the public
     * no-argument constructor lets Android create the service itself.
     */
    public UploadService() {
        super("UploadService");
    }

    private static final String TAG = "EChat_UploadService";
    /**
     * 延时时间
     */
    private static final long UPLOAD_DELAY_MILLIS = 500L;
    /**
     * startUpload and onHandleIntent must use the same action and extra key; an intent with any
     * other action is ignored.
     */
    private static final String ACTION_UPLOAD = "com.landaria.echatsdk.service.action.UPLOAD";
    private static final String EXTRA_CLIENT_FILE_ID = "com.landaria.echatsdk.CLIENT_FILEID";
    /**
     * Ids of files whose status is held in the memory cache. The list is static, so it lives
     * across service instances, and the whole list is put under the "clientFileIds" cache key
     * after each change.
     */
    private static final ArrayList<String> clientFileIds = new ArrayList<>();

    /**
     * Starts this service to upload the file with the given client file id. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startUpload(Context context, String clientFileId) {
        // The explicit intent targets this service directly; repeated calls are queued and handled
        // one after another by onHandleIntent.
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_CLIENT_FILE_ID, clientFileId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a different action does nothing, and no message status is touched.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                String clientFileId = intent.getStringExtra(EXTRA_CLIENT_FILE_ID);
                uploadMessage(clientFileId);
            }
        }
    }

    /**
     * 上传消息
     *
     * @param clientFileId
     */
    private void uploadMessage(final String clientFileId) {

        // The repository returns the stored messages for this client file id. An empty list means
        // there is nothing to upload, so the method returns without changing any status.
        List<WebSocketMessage> messages = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(clientFileId);
        //获取当前上传的文件消息，根据clientFileId
        if (messages.isEmpty()) {
            return;
        }
        for (WebSocketMessage webSocketMessage : messages) {
            final LocalMsg msg = MessageUtils.handleWBMessageToLocalMsg(webSocketMessage);
            // Each stored message is converted to its LocalMsg form and its id is checked again,
            // so only the exact file is uploaded. The returns below leave the whole method, not
            // just the current message.
            if (msg.getClientFileId().equals(clientFileId)) {
                UploadServiceData uploadServiceData = ChatConfigStore.getUploadServices();
                // Without a server list no upload can start. The message is marked with status 3,
                // the same status the failure handlers set, its token JSON is dropped, and the
                // change is saved and reported.
                if (uploadServiceData.datas == null) {
                    LogUtils.wTag(TAG, "[uploading] upload server list is error, cancel");
                    msg.sendStatus = 3;
                    msg.originMediaTokenMsgJson = null;
                    msg.isUploading = false;
                    //发送失败处理
                    updateMessageStatus(msg, webSocketMessage);
                    return;
                }
                // The message's token JSON carries the uploadServiceType and the named values that
                // the server's parameter template refers to.
                JSONObject params = JsonUtil.fromJson(msg.originMediaTokenMsgJson);
                try {
                    // A token JSON without a type ends the method here, and the message status is
                    // left as it was.
                    if (!params.has("uploadServiceType")) {
                        LogUtils.wTag(TAG, "[uploading] upload params is error, cancel");
                        return;
                    }
                    int uploadServiceType = params.getInt("uploadServiceType");
                    // The type read from the token JSON selects the configured server. An unknown
                    // type fails the message the same way a missing server list does.
                    HandshakedMsg.FileUploadInfoBean fileUploadInfoBean = uploadServiceData.datas.get(uploadServiceType);
                    if (fileUploadInfoBean == null) {
                        if (ChatCore.isDebugMode()) {
                            LogUtils.wTag(TAG, "[uploading] upload service is null, cancel");
                        }
                        msg.sendStatus = 3;
                        msg.originMediaTokenMsgJson = null;
                        msg.isUploading = false;
                        //发送失败处理
                        updateMessageStatus(msg, webSocketMessage);
                        return;
                    }
                    if (ChatCore.isDebugMode()) {
                        LogUtils.wTag(TAG, "[uploading] upload service is " + JsonUtil.toJSON(fileUploadInfoBean));
                    }
                    // The HTTPS address is used whenever it is non-empty; otherwise the plain
                    // fileUploadUrl is used.
                    String fileUploadUrl = TextUtils.isEmpty(fileUploadInfoBean.fileUploadHttpsUrl) ? fileUploadInfoBean.fileUploadUrl : fileUploadInfoBean.fileUploadHttpsUrl;
                    String fileUploadParam = fileUploadInfoBean.fileUploadParam;
                    int fileType = msg.fileType;

                    // Type 4 is handled as video. The message is cast to VideoLocalMsg, and two
                    // parameter maps are built from the same template, one for the video and one
                    // for its thumbnail.
                    if (4 == fileType) {
                        String localVideoName, localVideoPath, localThumbnailName, localThumbnailPath, originMediaTokenMsgJson;
                        final VideoLocalMsg videoMsg = (VideoLocalMsg) msg;
                        localVideoName = videoMsg.localVideoName;
                        localVideoPath = videoMsg.localVideoPath;
                        localThumbnailName = videoMsg.localThumbnailName;
                        localThumbnailPath = videoMsg.localThumbnailPath;
                        originMediaTokenMsgJson = videoMsg.originMediaTokenMsgJson;

                        // LinkedHashMap keeps insertion order, so template fields are sent in the
                        // order the server lists them, and "file" is put after them.
                        LinkedHashMap<String, Object> videoParamsMap = new LinkedHashMap<>();
                        LinkedHashMap<String, Object> thumbnailParamsMap = new LinkedHashMap<>();

                        if (!TextUtils.isEmpty(fileUploadParam)) {
                            // The template is a comma-separated list of key=value entries. For
                            // token=${uploadToken}, the key regex takes the text before "="
                            // (token), and the value regex takes the name inside "${...}"
                            // (uploadToken).
                            String[] temp = RegexUtils.getSplits(fileUploadParam, ",");
                            List<String> splits = Arrays.asList(temp);
                            if (!splits.isEmpty()) {
                                for (int i = 0; i < splits.size(); i++) {
                                    String splitKey, splitValue;
                                    List<String> key_matches = RegexUtils.getMatches("^.+(?=\\=)", splits.get(i)); // 匹配=号左边的内容
                                    List<String> value_matches = RegexUtils.getMatches("(?<=\\$\\{)[^\\}\\)]+", splits.get(i));//匹配参数
                                    splitKey = !key_matches.isEmpty() ? key_matches.get(0) : null;
                                    if (!value_matches.isEmpty()) {
                                        splitValue = value_matches.get(0);
                                        // Filename fields are filled from the local video name
                                        // instead of being looked up in the token JSON.
                                        if ("x:filename".equals(splitKey)) {
                                            videoParamsMap.put(splitKey, localVideoName);
                                            continue;
                                        }
                                        if ("Content-Disposition".equals(splitKey)) {
                                            videoParamsMap.put(splitKey, "attachment;filename=" + localVideoName);
                                            continue;
                                        }
                                    } else {
                                        // An entry with no placeholder is split on "=", and its
                                        // second part is stored as a literal, so bucket=media
                                        // gives bucket -> media. An entry without "=" ends with a
                                        // null value and is skipped below.
                                        String[] temp2 = RegexUtils.getSplits(splits.get(i), "=");
                                        List<String> storageKey = Arrays.asList(temp2);
                                        if (!storageKey.isEmpty() && storageKey.size() >= 2) {
                                            LogUtils.iTag(TAG, "key is == " + splitKey.equals(storageKey.get(0)));
                                            LogUtils.iTag(TAG, "value is " + storageKey.get(1));
                                            videoParamsMap.put(splitKey, storageKey.get(1));
                                            continue;
                                        } else {
                                            splitValue = null;
                                        }

                                    }
                                    try {
                                        if (!TextUtils.isEmpty(splitKey) && !TextUtils.isEmpty(splitValue)) {
                                            // Placeholder names are looked up in the token JSON. A
                                            // name that is absent or null adds nothing, and a
                                            // parse error skips only this entry, because the catch
                                            // wraps each entry.
                                            JSONObject json = new JSONObject(originMediaTokenMsgJson);
                                            if (!json.isNull(splitValue)) {
                                                String jsonStr = json.getString(splitValue);
                                                // JSONTokener parses the stored string. A two-item
                                                // JSON array is split: the first item goes to the
                                                // thumbnail and also to the video as x:preKey, and
                                                // the second goes to the video. For example,
                                                // ["k1","k2"] under key token gives thumbnail
                                                // token=k1 and video x:preKey=k1, token=k2.
                                                Object jsonObject = new JSONTokener(jsonStr).nextValue();
                                                if (jsonObject instanceof JSONArray) {
                                                    JSONArray jsonArray = (JSONArray) jsonObject;
                                                    // An array of any other length ends the whole method
                                                    // here, and the message status is left unchanged.
                                                    if (jsonArray.length() != 2) {
                                                        if (ChatCore.isDebugMode()) {
                                                            LogUtils.wTag(TAG, "[uploading] params is lack, canccel");
                                                        }
                                                        return;
                                                    }
                                                    thumbnailParamsMap.put(splitKey, jsonArray.get(0));
                                                    videoParamsMap.put("x:preKey", jsonArray.get(0));
                                                    videoParamsMap.put(splitKey, jsonArray.get(1));
                                                } else {

                                                    // A plain value is shared by both the video and the
                                                    // thumbnail upload.
                                                    videoParamsMap.put(splitKey, json.getString(splitValue));
                                                    thumbnailParamsMap.put(splitKey, json.getString(splitValue));
                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, e);
                                    }
                                }
                            }
                        }

                        // A content path is passed on as a Uri, a file URI as a File built from
                        // its Uri path, and anything else as a File built from the raw path. The
                        // video path below follows the same three cases.
                        if (EChatUtils.isContent(localThumbnailPath)) {
                            thumbnailParamsMap.put("file", Uri.parse(localThumbnailPath));
                        } else if (EChatUtils.isFile(localThumbnailPath)) {
                            thumbnailParamsMap.put("file", new File(Uri.parse(localThumbnailPath).getPath()));
                        } else {
                            thumbnailParamsMap.put("file", new File(localThumbnailPath));
                        }
                        if (EChatUtils.isContent(localVideoPath)) {
                            videoParamsMap.put("file", Uri.parse(localVideoPath));
                        } else if (EChatUtils.isFile(localVideoPath)) {
                            videoParamsMap.put("file", new File(Uri.parse(localVideoPath).getPath()));
                        } else {
                            videoParamsMap.put("file", new File(localVideoPath));
                        }
                        // Both parameter maps are logged as JSON at warning level, even outside
                        // debug mode.
                        LogUtils.wTag(TAG, TAG + String.format(" upload url:%s, thumbnail postParams:%s",
                                fileUploadUrl, JsonUtil.toJSON(thumbnailParamsMap)));
                        LogUtils.wTag(TAG, TAG + String.format(" upload url:%s, videoParamsMap postParams:%s",
                                fileUploadUrl, JsonUtil.toJSON(videoParamsMap)));

                        // 上传服务类型为2时不上传视频封面
                        if (uploadServiceType != 2) {
                            // The thumbnail is sent before the video. Its result is only logged
                            // and never changes the message status, so a failed thumbnail does not
                            // stop the video upload.
                            RequestUtils.getInstance(getApplicationContext())
                                    .with(this)
                                    .upLoadFileSync(fileUploadUrl, thumbnailParamsMap, new RequestUtils.ReqProgressCallBack() {

                                        @Override
                                        public void onReqSuccess(Object result) {
                                            // The reply is cast to String and is only logged, and
                                            // only in debug mode.
                                            handleSuccess((String) result);
                                        }

                                        @Override
                                        public void onProgress(long total, long current) {

                                        }

                                        private void handleSuccess(String result) {
                                            if (ChatCore.isDebugMode()) {
                                                LogUtils.iTag(TAG, "onReqSuccess DEBUG INFO:upload video thumbnail successful - " + result);
                                            }
                                        }

                                        @Override
                                        public void onReqFailed(String errorMsg) {
                                            if (ChatCore.isDebugMode()) {
                                                LogUtils.iTag(TAG, "onReqSuccess DEBUG INFO:upload video thumbnail fail - " + errorMsg);
                                            }
                                        }
                                    });
                        }

                        // Stores the current status in the memory cache before the video request,
                        // so the cache holds an entry for this file while the upload runs.
                        putUploadStatus(clientFileId, msg.sendStatus);
                        RequestUtils.getInstance(getApplicationContext())
                                .with(this)
                                .upLoadFileSync(fileUploadUrl, videoParamsMap, new RequestUtils.ReqProgressCallBack() {

                                    // Throttle state for this upload. It starts at creation time
                                    // with 0%, so the first update needs at least a 1% gain and
                                    // more than 200 ms.
                                    private long lastProgressTime = TimeUtils.getNowMills();
                                    private float lastProgress;

                                    @Override
                                    public void onProgress(long total, long current) {
                                        // Gives a float percentage, e.g. 455 of 1000 bytes gives
                                        // 45.5. At 98% and above, every callback is passed on;
                                        // below that, an update needs a 1-point gain and more than
                                        // 200 ms since the last one. With lastProgress 44.2 and
                                        // 250 ms elapsed, 45.5 is sent as progress 45.
                                        float progress = current / (float) total * 100;
                                        long now = System.currentTimeMillis();
                                        if (progress >= 98) {
                                            lastProgress = progress;
                                            msg.progress = (int) (progress);
                                            lastProgressTime = now;
                                            updateMessageStatus(msg, webSocketMessage);
                                        } else {
                                            if (progress - lastProgress >= 1.0F &&
                                                    now - lastProgressTime > 200L) {
                                                lastProgress = progress;
                                                msg.progress = (int) (progress);
                                                lastProgressTime = now;
                                                updateMessageStatus(msg, webSocketMessage);
                                            }
                                        }

                                    }

                                    @Override
                                    public void onReqSuccess(Object result) {
                                        // The reply is cast to String; handleSuccess derives the
                                        // final status from it.
                                        handleSuccess((String) result);
                                    }

                                    private void handleSuccess(String result) {
                                        if (ChatCore.isDebugMode()) {
                                            LogUtils.wTag(TAG, "onReqSuccess DEBUG INFO:upload successful - " + result);
                                            LogUtils.dTag(TAG, "onReqSuccess DEBUG INFO:upload successful - " + msg.toString());
                                        }
                                        // The reply is read as JSON. errorCode 1 gives status 2,
                                        // and any other value, including a missing errorCode read
                                        // as 0, gives status 3. Progress is set to 100 in both
                                        // cases.
                                        int errorCode = JsonUtil.fromJson(result).optInt("errorCode", 0);

                                        if (errorCode == 1) {
                                            msg.sendStatus = 2;
                                        } else {
                                            msg.sendStatus = 3;
                                        }
                                        msg.isUploading = false;
                                        msg.progress = 100;
                                        // The final status stays cached and the id stays in
                                        // clientFileIds; only the transport failure path below
                                        // removes them.
                                        putUploadStatus(clientFileId, msg.sendStatus);
                                        LogUtils.iTag(TAG, System.currentTimeMillis() + " onReqSuccess 上传" + (errorCode == 1 ? "成功" : "失败") + "：不更新数据但发给H5：" + JsonUtil.toJSON(msg));
                                        updateMessageStatus(msg, webSocketMessage);
                                    }

                                    @Override
                                    public void onReqFailed(String errorMsg) {
                                        if (ChatCore.isDebugMode()) {
                                            LogUtils.iTag(TAG, "onReqFailed: " + errorMsg);
                                        }
                                        //上传失败，处理上传子线程的消息更新
                                        msg.isUploading = false;
                                        // A transport failure resets progress to 0, saves and
                                        // reports status 3, and removes the cache entry. A reply
                                        // whose errorCode is not 1 instead leaves its status
                                        // cached.
                                        msg.sendStatus = 3;
                                        msg.progress = 0;
                                        updateMessageStatus(msg, webSocketMessage);
                                        removeUploadStatus(clientFileId);
                                    }
                                });

                    } else {
                        // Other file types upload one file from msg.localFile. Placeholders are
                        // looked up in the token JSON converted to a Map, so each value keeps
                        // whatever type the map holds.
                        Map params2;
                        String objectJson;

                        LinkedHashMap<String, Object> uploadParams = new LinkedHashMap<>();
                        objectJson = msg.originMediaTokenMsgJson;
                        params2 = JsonUtil.toMap(JsonUtil.fromJson(objectJson));

                        String imgPath = msg.localFile;
                        // An empty path, or a path whose file does not exist, fails the message
                        // before any request is made, and drops its token JSON as the early
                        // failures above do.
                        if (TextUtils.isEmpty(imgPath)) {
                            if (ChatCore.isDebugMode()) {
                                LogUtils.wTag(TAG, TAG + "[uploading] upload file local url is null, cancel ");
                            }
                            msg.sendStatus = 3;
                            msg.originMediaTokenMsgJson = null;
                            msg.isUploading = false;
                            updateMessageStatus(msg, webSocketMessage);
                            return;
                        }
                        File file = new File(imgPath);
                        if (!file.exists()) {
                            if (ChatCore.isDebugMode()) {
                                LogUtils.wTag(TAG, TAG + "[uploading] upload file  is not exist, cancel ");
                            }
                            msg.sendStatus = 3;
                            msg.originMediaTokenMsgJson = null;
                            msg.isUploading = false;
                            updateMessageStatus(msg, webSocketMessage);
                            return;
                        }
                        if (!TextUtils.isEmpty(fileUploadParam)) {
                            String[] temp = RegexUtils.getSplits(fileUploadParam, ",");
                            List<String> splits = Arrays.asList(temp);
                            if (!splits.isEmpty()) {
                                for (int i = 0; i < splits.size(); i++) {
                                    String splitKey, splitValue;
                                    List<String> key_matches = RegexUtils.getMatches("^.+(?=\\=)", splits.get(i)); // 匹配=号左边的内容
                                    List<String> value_matches = RegexUtils.getMatches("(?<=\\$\\{)[^\\}\\)]+", splits.get(i));//匹配参数
                                    splitKey = !key_matches.isEmpty() ? key_matches.get(0) : null;
                                    if (!value_matches.isEmpty()) {
                                        splitValue = value_matches.get(0);
                                        // Filename fields use the last path segment of the local
                                        // file.
                                        if ("x:filename".equals(splitKey)) {
                                            uploadParams.put(splitKey, new File(imgPath).getName());
                                            continue;
                                        }
                                        if ("Content-Disposition".equals(splitKey)) {
                                            uploadParams.put(splitKey, "attachment;filename=" + new File(imgPath).getName());
                                            continue;
                                        }
                                    } else {
                                        String[] temp2 = RegexUtils.getSplits(splits.get(i), "=");
                                        List<String> storageKey = Arrays.asList(temp2);
                                        if (!storageKey.isEmpty() && storageKey.size() >= 2) {
                                            LogUtils.iTag(TAG, "key is == " + splitKey.equals(storageKey.get(0)));
                                            LogUtils.iTag(TAG, "value is " + storageKey.get(1));
                                            uploadParams.put(splitKey, storageKey.get(1));

                                            continue;
                                        } else {
                                            splitValue = null;
                                        }

                                    }
                                    if (!TextUtils.isEmpty(splitKey) && !TextUtils.isEmpty(splitValue)) {
                                        // There is no array splitting in this branch; a
                                        // placeholder name missing from the map simply adds
                                        // nothing.
                                        if (params2.containsKey(splitValue)) {
                                            uploadParams.put(splitKey, params2.get(splitValue));
                                        }
                                    }
                                }
                            }
                        }
                        // The file part is always a File built from the local path, added after
                        // the template entries.
                        uploadParams.put("file", new File(imgPath));
                        LogUtils.wTag(TAG, TAG + String.format(" upload url:%s, postParams:%s", fileUploadUrl, JsonUtil.toJSON(uploadParams)));
                        // Caches the starting status under the file id, as the video branch does
                        // before its request.
                        putUploadStatus(clientFileId, msg.sendStatus);

                        RequestUtils.getInstance(this)
                                .upLoadFileSync(fileUploadUrl, uploadParams, new RequestUtils.ReqProgressCallBack() {

                                    private long lastProgressTime = TimeUtils.getNowMills();
                                    private float lastProgress;

                                    @Override
                                    public void onProgress(long total, long current) {
                                        // 语音消息不更新上传进度
                                        if (msg.fileType == 3) {
                                            return;
                                        }
                                        // Uses the same 1-point and 200 ms throttle as the video
                                        // upload, but without the 98% bypass, so the last values
                                        // come from the success or failure handler. If current and
                                        // total are both 0, the result is NaN and every comparison
                                        // fails, so nothing is sent.
                                        float progress = current / (float) total * 100;
                                        long now = System.currentTimeMillis();
                                        if (progress - lastProgress >= 1.0F &&
                                                now - lastProgressTime > 200L) {
                                            lastProgress = progress;
                                            msg.progress = (int) (progress);
                                            lastProgressTime = now;
                                            updateMessageStatus(msg, webSocketMessage);
                                        }

                                    }

                                    @Override
                                    public void onReqSuccess(Object result) {
                                        handleSuccess((String) result);
                                    }

                                    private void handleSuccess(String result) {
                                        if (ChatCore.isDebugMode()) {
                                            LogUtils.wTag(TAG, "onReqSuccess DEBUG INFO:upload successful - " + result);
                                            LogUtils.dTag(TAG, "onReqSuccess DEBUG INFO:upload successful - " + msg.toString());
                                        }

                                        // Same rule as the video upload: errorCode 1 gives status
                                        // 2, and anything else gives status 3.
                                        int errorCode = JsonUtil.fromJson(result).optInt("errorCode", 0);
                                        if (errorCode == 1) {
                                            msg.sendStatus = 2;
                                        } else {
                                            msg.sendStatus = 3;
                                        }
                                        msg.isUploading = false;
                                        msg.progress = 100;
                                        putUploadStatus(clientFileId, msg.sendStatus);
                                        updateMessageStatus(msg, webSocketMessage);
                                    }

                                    @Override
                                    public void onReqFailed(String errorMsg) {
                                        if (ChatCore.isDebugMode()) {
                                            LogUtils.iTag(TAG, "onReqFailed: " + errorMsg);
                                        }
                                        //上传失败，处理上传子线程的消息更新
                                        msg.isUploading = false;
                                        // Same failure handling as the video upload: progress 0,
                                        // status 3 saved and reported, cache entry removed.
                                        msg.sendStatus = 3;
                                        msg.progress = 0;
                                        updateMessageStatus(msg, webSocketMessage);
                                        removeUploadStatus(clientFileId);
                                    }


                                });
                    }
                } catch (Exception e) {
                    // Any exception while reading the token JSON or building parameters marks the
                    // message with status 3. Unlike the earlier failures, the token JSON is not
                    // cleared first, so the saved data still holds it.
                    LogUtils.e(TAG, e);
                    msg.sendStatus = 3;
                    msg.isUploading = false;
                    updateMessageStatus(msg, webSocketMessage);
                }

            }
        }

    }

    /**
     * 更新消息状态，保存到数据库并通知界面
     *
     * @param msg
     * @param webSocketMessage
     */
    private void updateMessageStatus(LocalMsg msg, WebSocketMessage webSocketMessage) {
        // The message is serialized into the record before anything else, so the saved data keeps
        // the token JSON even when it is cleared for the UI notice below. Statuses 2, 3 and 4 also
        // stamp the record with the current time.
        webSocketMessage.setData(JsonUtil.toJSON(msg));
        if (msg.sendStatus == 3 || msg.sendStatus == 4 || msg.sendStatus == 2) {
            webSocketMessage.setTime(TimeUtils.getNowMills());
        }
        //errcode=1不存数据库
        if (msg.sendStatus == 2) {
            // Status 2 (errorCode 1) returns here, so this method neither saves the record nor
            // reports it to the UI.
            LogUtils.iTag(TAG, "get errcode = 1, not to save db" + JsonUtil.toJSON(msg));
            return;
        }
        // Only statuses other than 1 and 2 are saved, for example 3 and 4. The save callback
        // ignores the returned id.
        if (msg.sendStatus != 1 && msg.sendStatus != 2) {
            LogUtils.iTag(TAG, "save db" + JsonUtil.toJSON(msg));
            ChatCore.getInstance().getWebSocketMessageRepository().save(webSocketMessage, new WebSocketMessageDataSource.GetMessageIdCallback() {
                @Override
                public void onLoaded(Long value) {

                }
            });
        }
        // Statuses 3 and 1 are reported as an "uploadProgress" SDK message. The token JSON is
        // cleared from msg first, so it is left out of that message and of any later serialization
        // of the same msg; status 4 is saved but not reported.
        if (msg.sendStatus == 3 || msg.sendStatus == 1) {

            LogUtils.iTag(TAG, "SendStatus.FAILED/SENDING notify ui");
            msg.originMediaTokenMsgJson = null;
            MessageUtils.handleSDKMessage("uploadProgress", JsonUtil.toJSON(msg));
        }
    }

    private void putUploadStatus(String clientFileId, Integer status) {
        // The status is cached under the raw client file id. The id list skips duplicates, and the
        // whole list is put again under "clientFileIds" on every call.
        ChatCore.getInstance().getMemoryCache().put(clientFileId, status);
        if (!clientFileIds.contains(clientFileId)) {
            clientFileIds.add(clientFileId);
        }
        ChatCore.getInstance().getMemoryCache().put("clientFileIds", clientFileIds);
    }

    private void removeUploadStatus(String clientFileId) {
        // Clears the cached status and the id. Removing an id that is absent leaves the list
        // unchanged, and the list is put again either way.
        ChatCore.getInstance().getMemoryCache().remove(clientFileId);
        clientFileIds.remove(clientFileId);
        ChatCore.getInstance().getMemoryCache().put("clientFileIds", clientFileIds);
    }
}
