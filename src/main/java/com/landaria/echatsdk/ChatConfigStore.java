/*
 * Stores the SDK's settings in two ways. The global data and message rules go through
 * SaveObjectUtils in the "EChatObjectSP" store, and each call opens a new SaveObjectUtils. The
 * upload size, file type and upload-service JSON are routed by process. When
 * EChatUtils.isChatProcess() is true they use the preference helpers inherited from
 * PreferenceUtils. Otherwise they go through EChatDataSharedHelper. Each getter reads back through
 * the same branch that its setter writes through.
 */
package com.landaria.echatsdk;

import android.text.TextUtils;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.model.MessageRules;
import com.landaria.echatsdk.model.SDKGlobeData;
import com.landaria.echatsdk.model.UploadServiceData;
import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.PreferenceUtils;
import com.landaria.echatsdk.utils.SaveObjectUtils;
import com.landaria.echatsdk.utils.provider.datashare.EChatDataSharedHelper;

/**
 * Holds only static methods, so callers never need an instance. It extends PreferenceUtils to
 * reach its putLong, getLong, putString and getString helpers directly.
 */
public class ChatConfigStore extends PreferenceUtils {
    private static final String CONFIG_NAME = "EChatConfig";

    public static SDKGlobeData getSDKGlobeData() {
        SaveObjectUtils saveObjectUtils = new SaveObjectUtils(ChatCore.getInstance().getApplication()
                .getApplicationContext(), "EChatObjectSP");
        SDKGlobeData sdkGlobeData = saveObjectUtils.getObject(SDKGlobeData.getDescription(), SDKGlobeData.class);
        // With nothing stored, a new default object is written back before it is returned. Later
        // calls then read that stored copy instead of building a new one each time.
        if (sdkGlobeData == null) {
            sdkGlobeData = new SDKGlobeData();
            saveObjectUtils.setObject(SDKGlobeData.getDescription(), sdkGlobeData);
            }
        return sdkGlobeData;
    }

    /**
     * Replaces whatever is stored under SDKGlobeData.getDescription() with the given object. It
     * goes to the same store and key that getSDKGlobeData reads.
     */
    public static void saveSDKGlobeData(SDKGlobeData sdkGlobeData) {
        SaveObjectUtils saveObjectUtils = new SaveObjectUtils(ChatCore.getInstance().getApplication()
                .getApplicationContext(), "EChatObjectSP");
        saveObjectUtils.setObject(SDKGlobeData.getDescription(), sdkGlobeData);
    }

    public static void saveMessageRules(MessageRules messageRules) {
        SaveObjectUtils saveObjectUtils = new SaveObjectUtils(ChatCore.getInstance().getApplication()
                .getApplicationContext(), "EChatObjectSP");
        // A null argument is ignored, so the rules stored earlier stay in place.
        if (messageRules != null)
            saveObjectUtils.setObject(MessageRules.getDescription(), messageRules);
    }

    public static MessageRules getMessageRules() {
        SaveObjectUtils saveObjectUtils = new SaveObjectUtils(ChatCore.getInstance().getApplication()
                .getApplicationContext(), "EChatObjectSP");
        MessageRules messageRules = saveObjectUtils.getObject(MessageRules.getDescription(), MessageRules.class);
        // Any default built here is returned but never saved. A later call builds it and parses
        // the defaults again.
        if (messageRules == null) {
            messageRules = new MessageRules();
        }
        // fall back to the built-in default rules when none are stored
        if (messageRules.unRead == null) {
            messageRules.unRead = JsonUtil.toBean("{\"unRead\":[{\"mt\":\"640\"},{\"mt\":\"641\"},{\"mt\":\"642\"},{\"mt\":\"647\",\"type\":\"1,2,4,5\"}]}",
                    MessageRules.class).unRead;
        }
        if (messageRules.history == null) {
            // This list is parsed with JsonUtil.parseJson, while unRead above uses
            // JsonUtil.toBean. Only the history field of the parsed object is kept.
            messageRules.history = JsonUtil.parseJson("{\"history\":[{\"mt\":\"649\"},{\"mt\":\"604\"},{\"mt\":\"10001\"},{\"mt\":\"10011\"},{\"mt\":\"865\"},{\"mt\":\"641\"},{\"mt\":\"10010\"},{\"mt\":\"647\"},{\"mt\":\"605\"},{\"mt\":\"866\"},{\"mt\":\"642\"},{\"mt\":\"680\"},{\"mt\":\"640\"},{\"mt\":\"864\"},{\"mt\":\"655\"},{\"mt\":\"12001\"},{\"mt\":\"673\"},{\"mt\":\"648\"},{\"mt\":\"local\"},{\"et\":\"127\"},{\"et\":\"105\"},{\"et\":\"130\"}]}",
                    MessageRules.class).history;
        }
        return messageRules;
    }

    /**
     * Returns true for null or a zero-length sequence, and false for whitespace. For example, " "
     * has length 1, so it is not empty.
     */
    public static boolean isTextEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static void setUploadSize(Long size) {
        if (EChatUtils.isChatProcess()) {
            // Only in the chat process is the value stored in this class's own preferences. Every
            // other process hands it to EChatDataSharedHelper.
            putLong("sp_upload_size", size);
        } else {
            EChatDataSharedHelper.saveUploadFileSize(size);
        }
    }

    public static Long getUploadSize() {
        if (EChatUtils.isChatProcess()) {
            // When no size has been stored in this process, EChatConstants.DEFAULT_UPLOAD_SIZE is
            // returned.
            return getLong("sp_upload_size", EChatConstants.DEFAULT_UPLOAD_SIZE);
        } else {
            return EChatDataSharedHelper.getUploadSize();
        }
    }

    public static void setUploadFileType(String type) {
        if (EChatUtils.isChatProcess()) {
            putString("sp_upload_file_tpye", type);
        } else {
            EChatDataSharedHelper.saveUploadFileType(type);
        }
    }

    public static String getUploadFileType() {
        if (EChatUtils.isChatProcess()) {
            // Returns "" when no type has been stored in this process.
            return getString("sp_upload_file_tpye", "");
        } else {
            return EChatDataSharedHelper.getUploadFileType();
        }
    }

    public static void setUploadServices(UploadServiceData uploadServices) {
        // Serializes the object with JsonUtil.toJSON first, so it is stored through the same
        // process routing as raw JSON.
        setUploadServicesJson(JsonUtil.toJSON(uploadServices));
    }

    public static void setUploadServicesJson(String json) {
        if (EChatUtils.isChatProcess()) {
            putString("sp_upload_service_params", json);
        } else {
            EChatDataSharedHelper.saveUploadServices(json);
        }
    }

    public static String getUploadServicesJson() {
        if (EChatUtils.isChatProcess()) {
            return getString("sp_upload_service_params", "");
        } else {
            return EChatDataSharedHelper.getUploadServices();
        }
    }

    public static UploadServiceData getUploadServices() {
        String json = getUploadServicesJson();
        // TextUtils.isEmpty treats both null and "" as empty. For example, an unset key in the
        // chat process yields "", so a new UploadServiceData is returned without parsing anything.
        if (!TextUtils.isEmpty(json)) {
            return JsonUtil.toBean(json, UploadServiceData.class);
        }
        return new UploadServiceData();
    }
}
