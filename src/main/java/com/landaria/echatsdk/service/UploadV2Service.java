/*
 * Runs attachment uploads off the main thread: startUpload packs the UploadMediaObject as JSON
 * into an Intent, and the IntentService handles each Intent in turn on its worker thread.
 * onHandleIntent fills in the chosen service's form parameters, posts the file, sets sendStatus
 * and sends the object back. The object goes to the chat screen, or for source 2 as a native call
 * that other web screens listen for.
 */
package com.landaria.echatsdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.core.ChatHandler;
import com.landaria.echatsdk.model.UploadMediaObject;
import com.landaria.echatsdk.model.msg.receive.HandshakedMsg;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads a work-order attachment with its token (tokenString: the token fields and
 * uploadServiceType) to that upload service of mt 600, filling its fileUploadParam
 * ("k=${name}" from the token, "k=v" as given); then tells the page uploadSuccess with sendStatus
 * 2, or 3 on failure (errorCode other than 1).
 */
public class UploadV2Service extends IntentService {
    private static final String TAG = "EChat_UploadV2";
    private static final String EXTRA_OBJECT = "extra_upload_object";
    private static final String EXTRA_SOURCE = "extra_upload_source";
    /**
     * Each match is one key=value entry: group 1 is the key, group 2 a token field named in
     * ${...}, and group 3 a literal value up to the next comma. For example,
     * "token=${upToken},key=abc" yields (token, upToken) and then (key, abc), because a key cannot
     * start with the comma.
     */
    private static final Pattern PARAM = Pattern.compile("([^=,]+)=(?:\\$\\{([^}]+)\\}|([^,]*))");

    public UploadV2Service() {
        super("UploadV2Service");
    }

    public static void startUpload(Context context, UploadMediaObject object) {
        startUpload(context, object, 1);
    }

    /** source: 1 the chat screen, 2 another web screen (as a native call); both hear uploadSuccess. */
    public static void startUpload(Context context, UploadMediaObject object, int source) {
        context.startService(new Intent(context, UploadV2Service.class).putExtra(EXTRA_OBJECT, JsonUtil.toJSON(object)).putExtra(EXTRA_SOURCE, source));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final UploadMediaObject object = JsonUtil.toBean(intent.getStringExtra(EXTRA_OBJECT), UploadMediaObject.class);
        try {
            JSONObject token = new JSONObject(object.tokenString);
            // A token with no uploadServiceType uses service 1. Any exception in this block,
            // including a malformed token or a missing service, is logged below and reported as
            // status 3.
            HandshakedMsg.FileUploadInfoBean service = ChatConfigStore.getUploadServices().datas.get(token.optInt("uploadServiceType", 1));
            File file = object.path.startsWith("content:") ? null : new File(Uri.parse(object.path).getPath());
            Map<String, Object> params = new LinkedHashMap<>();
            Matcher m = PARAM.matcher(service.fileUploadParam == null ? "" : service.fileUploadParam);
            while (m.find()) {
                String key = m.group(1).trim();
                // x:filename gets the local file's name; for a content: URI it falls through and
                // keeps the configured value.
                if ("x:filename".equals(key) && file != null) {
                    params.put(key, file.getName());
                } else if (m.group(2) != null) {
                    // A token field that is absent leaves the key out instead of sending an empty
                    // value.
                    if (token.has(m.group(2))) {
                        params.put(key, token.optString(m.group(2)));
                    }
                } else {
                    params.put(key, m.group(3));
                }
            }
            // Added after all the configured parameters, so the file comes last in the
            // LinkedHashMap's order.
            params.put("file", file == null ? Uri.parse(object.path) : file);
            RequestUtils.getInstance(this).upLoadFileSync(service.fileUploadUrl, params, new RequestUtils.ReqProgressCallBack() {
                @Override
                public void onReqSuccess(Object result) {
                    // errorCode 1 means sent (2). Any other code, or none (which optInt reads as
                    // 0), means failed (3).
                    object.sendStatus = JsonUtil.fromJson(String.valueOf(result)).optInt("errorCode") == 1 ? 2 : 3;
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    object.sendStatus = 3;
                }
            });
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
            object.sendStatus = 3;
        }
        if (intent.getIntExtra(EXTRA_SOURCE, 1) == 2) {// the web screen's page, not the chat's
            ChatHandler.getInstance().broadcastNativeMessage("uploadSuccess", JsonUtil.toJSON(object));
        } else {
            MessageUtils.handleSDKMessage("uploadSuccess", JsonUtil.toJSON(object));
        }
    }
}
