/*
 * Holds static helpers with no state of their own: a language code, the message groups of the
 * current talk read through ChatCore, an MD5 file name and a browser launch. It also has a file
 * check for which both compareFileRules overloads reduce the input to a name and a size for
 * compare. The limits compare applies are read from ChatConfigStore on every call, so a change
 * there takes effect at the next check.
 */
package com.landaria.echatsdk.utils.privacy;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.model.TalkIDJionMsgGroupID;
import com.landaria.echatsdk.utils.EncryptUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The visitor's language, the current talk's message groups and the upload rules for files. */
public class EChatPrivacyUtils {

    /** File extensions and their MIME types. */
    public static final String[][] MIME_MapTable = {
            {".3gp", "video/3gpp"}, {".apk", "application/vnd.android.package-archive"},
            {".avi", "video/x-msvideo"}, {".bmp", "image/bmp"}, {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".gif", "image/gif"}, {".htm", "text/html"}, {".html", "text/html"},
            {".jpeg", "image/jpeg"}, {".jpg", "image/jpeg"}, {".m4a", "audio/mp4a-latm"},
            {".mov", "video/quicktime"}, {".mp3", "audio/x-mpeg"}, {".mp4", "video/mp4"},
            {".pdf", "application/pdf"}, {".png", "image/png"}, {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".txt", "text/plain"}, {".wav", "audio/x-wav"}, {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".zip", "application/x-zip-compressed"}, {"", "*/*"}
    };

    /** What compareFileRules answers. */
    public static class FileRulesConstants {
        public static final int OK = 0;
        public static final int NOT_FOUND = 1;
        public static final int TOO_LARGE = 2;
        public static final int TYPE_NOT_ALLOWED = 3;

        public static boolean isOK(int rules) {
            return rules == OK;
        }

        /**
         * OK and any unknown code both give an empty string, so the message alone cannot tell them
         * apart.
         */
        public static String getFileRulesMessage(int rules) {
            switch (rules) {
                case NOT_FOUND:
                    return "The file cannot be read";
                case TOO_LARGE:
                    return "The file is too large";
                case TYPE_NOT_ALLOWED:
                    return "This type of file cannot be sent";
                default:
                    return "";
            }
        }
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language part of the locale is used, so zh_CN and zh_TW both give zh, and en_US
        // gives en.
        return locale.getLanguage().startsWith("zh") ? "zh" : locale.getLanguage();
    }

    /** The current message group and every group joined to the current talk. */
    public static List<String> getCurrentTalkGroupIds() {
        List<String> groups = new ArrayList<>();
        // The current group always comes first, even when no talk id is set.
        groups.add(ChatCore.getInstance().getMessageGroupId());
        String talkId = ChatCore.getInstance().getTalkId();
        if (!TextUtils.isEmpty(talkId)) {
            List<TalkIDJionMsgGroupID> joins = ChatCore.getInstance().getTalkIdMsgGroupIdRepository()
                    .getTalkIDJionMsgGroupIDsBySync(ChatCore.getInstance().getVisitorId(), talkId, null, null, null, null, null, null, null);
            for (TalkIDJionMsgGroupID join : joins) {
                // contains keeps each group once, in the order in which it was first seen.
                if (!groups.contains(join.getMessageGroupId())) {
                    groups.add(join.getMessageGroupId());
                }
            }
        }
        return groups;
    }

    public static int compareFileRules(String path) {
        File file = path == null ? null : new File(path);
        // A null path, a missing path and a directory all count as NOT_FOUND.
        if (file == null || !file.isFile()) {
            return FileRulesConstants.NOT_FOUND;
        }
        return compare(file.getName(), file.length());
    }

    public static int compareFileRules(Activity activity, Uri uri) {
        // Any failure, such as a missing name or size column or a provider error, gives NOT_FOUND;
        // try-with-resources closes the cursor on every path.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return FileRulesConstants.NOT_FOUND;
            }
            String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            return compare(name, size);
        } catch (Exception e) {
            return FileRulesConstants.NOT_FOUND;
        }
    }

    /** Size against the server's upload size; type against its comma list of extensions (empty: any). */
    private static int compare(String name, long size) {
        // Size is checked first, so a file that is both too large and of a forbidden type reports
        // TOO_LARGE; a size equal to the limit passes.
        if (size > ChatConfigStore.getUploadSize()) {
            return FileRulesConstants.TOO_LARGE;
        }
        String types = ChatConfigStore.getUploadFileType();
        // With types "JPG, png" the list becomes jpg and png, so report.PNG passes and clip.gif
        // gives TYPE_NOT_ALLOWED; an empty list or a name with no dot skips this check.
        if (!TextUtils.isEmpty(types) && name != null && name.contains(".")) {
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            if (!Arrays.asList(types.toLowerCase(Locale.US).split("\\s*,\\s*")).contains(ext)) {
                return FileRulesConstants.TYPE_NOT_ALLOWED;
            }
        }
        return FileRulesConstants.OK;
    }

    /** The name's MD5 with the name's extension. */
    public static String handleFileNameToMD5FileName(String fileName) {
        // The extension keeps its dot and case: a.b.PDF gives the MD5 of a.b.PDF followed by .PDF,
        // and a null name hashes the text null with no extension.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return EncryptUtils.encryptMD5ToString(String.valueOf(fileName)) + (dot >= 0 ? fileName.substring(dot) : "");
    }

    /** Opens the URL in the browser, with the chat's colours where the browser takes them. */
    public static void openCustomTab(Activity activity, String url, int toolbarColor, int secondaryColor) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        // The colours travel only as intent extras; a browser that ignores them opens the URL
        // without them.
        intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
        intent.putExtra("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryColor);
        activity.startActivity(intent);
    }
}
