/*
 * Gathers Android helpers used across the SDK: posting work to the main thread, encrypting a map
 * as XML, making video thumbnails, querying content URIs, saving images and files through paths or
 * MediaStore URIs, checking process names, looking up MIME types to open files, and converting
 * Parcels to bytes. The methods are static and mostly independent. The process checks build on one
 * another: getProcessName(Context) retries getProcessNameImpl, which falls back to reading /proc
 * through getProcessName(int). The only state kept between calls is the lazily created main-thread
 * handler and the last opened video descriptor. Most failures are logged and reported as null,
 * false or -1 rather than thrown.
 */
package com.landaria.echatsdk.utils;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.utils.aes2.AesUtils;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * 描述：E Chat 常用工具类
 */

public class EChatUtils {

    /**
     * Created on first use by runInUiThread and then reused for every post.
     */
    private static Handler mHandler = null;

    /**
     * 描述: 安卓主线程切换
     *
     * @param r:
     */
    public static void runInUiThread(Runnable r) {
        // The handler is bound to the main looper, so posted runnables run on the UI thread
        // whatever thread calls this; a call made on the main thread is still queued, not run
        // inline.
        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(r);
    }

    /**
     * 描述：将 map 转成 XML 后进行 AES 加密
     *
     * @return 加密后的文本
     */
    public static String create2MetaData(Map<String, Object> map, String token, String spareUrl) {
        // Any exception from building the XML or encrypting is printed and turned into a null
        // return, so callers must check for null before using the result.
        try {
            // The map goes through map2xml with "xml" as its second argument and is then
            // formatted; the formatted text is what gets encrypted.
            String plainText = XMLUtils.formatXml(XMLUtils.map2xml(map, "xml"));
            AesUtils aesUtils = new AesUtils(token, spareUrl);
            return aesUtils.encrypt(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 描述：Video thumbnail generation
     *
     * @return Video thumbnail path
     */
    public static String createThumbnailFromVideo(String videoFile) {
        // Returns the saved JPEG path, or null when the source cannot be opened
        // (IllegalArgumentException) or saving fails; the retriever is released in finally on
        // every path, including exceptions not caught here.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoFile);
            // Time 0 with OPTION_CLOSEST_SYNC picks the sync frame closest to the start of the
            // video.
            Bitmap ThumbBitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // The millisecond timestamp in video_thumbnail_<millis>.jpg keeps successive
            // thumbnails apart; two calls in the same millisecond would produce the same name.
            String thumbnail = PathUtils.getInternalAppCachePath() + File.separator + "Upload" +
                    File.separator + "video_thumbnail_" + System.currentTimeMillis() + ".jpg";
            boolean ret = ImageUtils.save(ThumbBitmap, thumbnail, Bitmap.CompressFormat.JPEG, true);
            if (ret) {
                LogUtils.iTag("E Chat_Utils", "Generate thumbnail:" + thumbnail);
                return thumbnail;
            }
        } catch (IllegalArgumentException ex) {
            LogUtils.eTag("E Chat_Utils", ex);
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Same flow as the path overload, but opens the video through the context's content resolver
     * so content: URIs can be read; the thumbnail lands in the same cache folder with the same
     * naming.
     */
    public static String createThumbnailFromVideo(Context context, Uri uri) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(context, uri);
            Bitmap ThumbBitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            String thumbnail = PathUtils.getInternalAppCachePath() + File.separator + "Upload" +
                    File.separator + "video_thumbnail_" + System.currentTimeMillis() + ".jpg";
            boolean ret = ImageUtils.save(ThumbBitmap, thumbnail, Bitmap.CompressFormat.JPEG, true);
            if (ret) {
                LogUtils.iTag("E Chat_Utils", "Generate thumbnail:" + thumbnail);
                return thumbnail;
            }
        } catch (IllegalArgumentException ex) {
            LogUtils.eTag("E Chat_Utils", ex);
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * The prefix test is case-sensitive; a null url throws inside and is answered with false, so
     * callers need not check for null first.
     */
    public static boolean isContent(String url) {
        try {
            return url.startsWith("content:");
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Same as isContent for the file: prefix; null gives false.
     */
    public static boolean isFile(String url) {
        try {
            return url.startsWith("file:");
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Reads the DISPLAY_NAME column of the first row; returns an empty string when the query
     * yields no cursor or no rows.
     */
    public static String queryUriFileName(Context context, Uri mUri) {
        String filename = "";
        Cursor cursor = context.getContentResolver().query(mUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
        if (cursor != null)
            cursor.close();
        return filename;
    }

    /**
     * Treats the URI as existing when the provider returns at least one row for it; a null cursor
     * or an empty result gives false.
     */
    public static boolean queryUriFilexists(Context context, Uri mUri) {
        Cursor cursor = context.getContentResolver().query(mUri, null, null, null, null);
        boolean exists = (cursor != null && cursor.moveToFirst());
        if (cursor != null)
            cursor.close();
        return exists;
    }

    /**
     * The size comes from the opened descriptor rather than a query column, and the descriptor is
     * closed before returning; -1 is returned when the URI cannot be opened.
     */
    public static long queryUriFileSize(Context context, Uri mUri) {
        try {
            ParcelFileDescriptor fileDescriptor = context
                    .getContentResolver().openFileDescriptor(mUri, "r");
            long size = fileDescriptor.getStatSize();
            try {
                fileDescriptor.close();
            } catch (IOException ignored) {
            }
            return size;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** The video's descriptor is kept open while the player reads it, and closed when the next one opens. */
    private static ParcelFileDescriptor videoFileDescriptor;

    /**
     * Opening a new descriptor first closes the previous one, so only the most recently returned
     * FileDescriptor stays valid. Returns null if closing or opening throws an IOException.
     */
    public static FileDescriptor getUri2Fd(Context context, Uri uri) {
        try {
            if (videoFileDescriptor != null) {
                videoFileDescriptor.close();
            }
            videoFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            return videoFileDescriptor.getFileDescriptor();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes bmp as picture_<millis>.jpg into an app-specific pictures folder and returns the full
     * path, or null when free space is under 50 MB or the save fails.
     */
    public static String saveImage2AppDir(Context context, Bitmap bmp) {
        String displayName = "picture_" + System.currentTimeMillis() + ".jpg";

        String cacheDir;
        String state = Environment.getExternalStorageState();
        // With external storage mounted, the external app pictures path is used; if PathUtils
        // gives nothing, it is rebuilt by hand as
        // <external>/Android/data/<package>/files/Pictures.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            cacheDir = PathUtils.getExternalAppPicturesPath();
            if (TextUtils.isEmpty(cacheDir))
                cacheDir = PathUtils.getExternalStoragePath() + File.separator + "Android"
                        + File.separator + "data" + File.separator + context.getPackageName()
                        + File.separator + "files" + File.separator + Environment.DIRECTORY_PICTURES;
        } else {
            // Without mounted storage, API 23 and up use internal files/Pictures; older versions
            // leave cacheDir null, so the next check builds <internal data>/files/Pictures
            // instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                cacheDir = PathUtils.getInternalAppFilesPath() + File.separator + Environment.DIRECTORY_PICTURES;
            else
                cacheDir = null;

            if (TextUtils.isEmpty(cacheDir))
                cacheDir = PathUtils.getInternalAppDataPath() + File.separator + "files"
                        + File.separator + Environment.DIRECTORY_PICTURES;
        }
        // The directory must exist before StatFs reads it, hence mkdirs here; its result is not
        // checked.
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        StatFs sf = new StatFs(cacheDir);
        long blockSize;
        long availCount;
        // The long getters exist from API 18; older devices fall back to the int versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = sf.getBlockSizeLong();
            availCount = sf.getAvailableBlocksLong();
        } else {
            blockSize = sf.getBlockSize();
            availCount = sf.getAvailableBlocks();
        }
        // Free bytes are block size × available blocks; e.g. 4096 × 10,000 = 40,960,000, which is
        // below 52,428,800 (50 MB), so nothing is saved and null is returned.
        long valid_size = blockSize * availCount;
        if (valid_size < 1024 * 1024 * 50)//小于50M 不保存图片
            return null;

        // From here cacheDir holds the full file path, not the folder.
        cacheDir += File.separator + displayName;
        if (ImageUtils.save(bmp, cacheDir, Bitmap.CompressFormat.JPEG))
            return cacheDir;
        else
            return null;
    }

    /**
     * AndroidQ 上往外部缓存目录写文件需要采用 MediaStore 方法，否则返回 uri 当作 file 容易导致崩溃
     *
     * @param context
     * @param subDir
     * @param displayName
     * @return
     */
    public static Uri makeImageFileUri(Context context, String subDir, String displayName) {
        // Creates a MediaStore image row under Pictures/<subDir> and returns its content URI for
        // the caller to write into, for example with saveBitmapToUri; a null or empty displayName
        // yields null with nothing inserted.
        if (TextUtils.isEmpty(displayName)) {
            return null;
        }

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());

        // Before Android Q the row needs an absolute DATA path, and the folder must exist on disk.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File mEchatDir = new File(PathUtils.getExternalPicturesPath() + File.separator + subDir);
            if (!mEchatDir.exists()) {
                mEchatDir.mkdirs();
            } else if (mEchatDir.isFile()) {
                FileUtils.deleteFile(mEchatDir);
                mEchatDir.mkdirs();
            }
            values.put(MediaStore.MediaColumns.DATA, PathUtils.getExternalPicturesPath()
                    + File.separator + subDir + File.separator + displayName);
        } else {
            // Pictures/<subDir>
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                    + File.separator + subDir);
        }

        // On Q and later, MediaStore derives the location from RELATIVE_PATH instead of DATA.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The follow-up query only logs the row and whether its _data file exists; the returned
        // URI does not depend on it.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            LogUtils.i(DatabaseUtils.dumpCursorToString(cursor));
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            File nfile = new File(path);
            LogUtils.i(nfile.getAbsoluteFile() + " -> " + nfile.exists());
        }
        if (cursor != null)
            cursor.close();
        return uri;
    }

    /**
     * Compresses srcBitmap as JPEG at quality 100 into the URI's output stream. Returns false for
     * a null bitmap or if opening or writing throws; true means no exception occurred.
     */
    public static boolean saveBitmapToUri(Context context, Bitmap srcBitmap, Uri uri) {
        boolean ret;
        if (srcBitmap != null) {
            OutputStream stream = null;
            try {
                stream = context.getContentResolver().openOutputStream(uri);
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                ret = true;
            } catch (Exception e) {
                LogUtils.eTag("E Chat_Utils", e);
                ret = false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else
            ret = false;
        return ret;
    }

    /**
     * Copies the file at path file into uri byte for byte, opening the target in "rw" mode.
     * Returns true once the whole source has been read and written, and false on any IOException.
     */
    public static boolean saveFileToUri(Context context, String file, Uri uri) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bos = new BufferedOutputStream(context.getContentResolver().openOutputStream(uri, "rw"));
            // Uses an 8 KB buffer; the loop ends when read returns -1 and writes only len bytes
            // each pass, so a short last chunk is not padded.
            byte[] buf = new byte[8192];
            int len;
            while ((len = bis.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            // Each stream is closed in its own try, so one failed close does not skip the other;
            // closing bos also flushes its buffered bytes to the URI.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
        return false;
    }

    /**
     * Attempt to retrieve the name of the current process, retrying a few times.
     *
     * @param context the application's context.
     * @return the name, or null if it could not be found.
     */
    public static String getProcessName(Context context) {
        // Calls getProcessNameImpl up to four times with no pause. tryCount is checked before it
        // is incremented, so attempts run with counts 0, 1, 2 and 3, and the fourth result is
        // returned as it is, possibly null.
        int tryCount = 0;
        String processName;
        do {
            processName = getProcessNameImpl(context);
            if (!TextUtils.isEmpty(processName) || tryCount++ >= 3) {
                return processName;
            }
        } while (true);
    }

    /**
     * Attempt to retrieve the process label of a given PID.
     *
     * @param pid the PID to look up.
     * @return the label, or null if the PID could not be found.
     */
    public static String getProcessName(int pid) {
        // cmdline holds the arguments separated by NUL characters with no newline, so readLine
        // returns all of it. trim strips the trailing NULs because it removes every leading and
        // trailing character up to U+0020. Any failure, including a PID that no longer exists, is
        // logged and returns null.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Exception e) {
            LogUtils.eTag("E Chat_Utils", "getProcessName read is fail. exception=" + e);
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LogUtils.eTag("E Chat_Utils", "getProcessName close is fail. exception=" + e);
            }
        }
    }

    /**
     * First looks for this PID among the running app processes. If none matches with a non-empty
     * name, it falls back to /proc and accepts that name only when it contains the package name;
     * otherwise it returns null.
     */
    private static String getProcessNameImpl(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == pid && !TextUtils.isEmpty(process.processName)) {
                    return process.processName;
                }
            }
        }
        String processName = getProcessName(android.os.Process.myPid());
        if (!TextUtils.isEmpty(processName) && processName.contains(context.getPackageName())) {
            return processName;
        }
        return null;
    }

    /**
     * 描述：判断当前所处的环境是在app主进程
     *
     * @return false：不是在主进程
     */
    public static boolean isMainProcess() {
        return ProcessUtils.isMainProcess();
    }

    /**
     * 描述：判断当前所处的环境是在app chat进程
     *
     * @return false：不是在 chat 进程
     */
    public static boolean isChatProcess() {
        // Compares "<package>:chat" with the current process name; any other name, or a null name
        // after the retries, gives false. Needs ChatCore's application and context to be set.
        return (ChatCore.getInstance().getApplication().getPackageName() + ":chat").equals(getProcessName(ChatCore.getInstance().getContext()));
    }

    /**
     * Check if in echat webview process.
     *
     * @return <code>true</code>: yes<br><code>false</code>: no
     */
    public static boolean isEChatWebviewProcess() {
        // Same test as isChatProcess, with the ":echatwebview" suffix.
        return (ChatCore.getInstance().getApplication().getPackageName() + ":echatwebview").equals(getProcessName(ChatCore.getInstance().getContext()));
    }

    /**
     * desc: 获取SDK公用资源目录
     *
     * @param dir 创建的公用目录名
     * @return 返回路径
     */
    public static String getDir(String dir) {
        // Roots the folder in external app data when the SD card is available, otherwise in
        // internal app data; e.g. dir "voice" gives <root>/voice/ with a trailing separator.
        // Returns null if the directory neither exists nor can be created.
        StringBuilder sb = new StringBuilder();
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            sb.append(PathUtils.getExternalAppDataPath());
        } else {
            sb.append(PathUtils.getInternalAppDataPath());
        }
        String path = sb.append(File.separator).append(dir).append(File.separator).toString();
        if (FileUtils.createOrExistsDir(path)) {
            return path;
        }
        return null;
    }

    /**
     * desc: 按照文件名称标识符获取文件 MiME Type
     *
     * @param filepath 文件名称标识符
     * @return 返回文本
     */
    public static String getMIMEType(String filepath) {
        String type;
        String end;
        int i;

        int index = filepath.lastIndexOf(".");
        if (index < 0) {
            return "*/*";
        }
        end = filepath.substring(index).toLowerCase();
        type = "*/*";
        if (end == "")
            return type;
        for (i = 0; i < EChatPrivacyUtils.MIME_MapTable.length; i++) {
            if (end.equals(EChatPrivacyUtils.MIME_MapTable[i][0]))
                type = EChatPrivacyUtils.MIME_MapTable[i][1];
        }
        return type;
    }

    /**
     * desc: 打开文本文档
     *
     * @param filename 文档文件全路径
     */
    public static void openFile(Context context, String filename) {
        // Any failure, such as no app able to handle the intent or a file the provider cannot
        // serve, is logged and shown as a long toast with the localized openFail text and the file
        // name.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(filename);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".echatprovider", file);
                intent.setDataAndType(uri, getMIMEType(filename));
            } else {
                intent.setDataAndType(Uri.fromFile(file), getMIMEType(filename));
            }
            context.startActivity(Intent.createChooser(intent, "请选择对应的软件打开该附件！"));
        } catch (Exception e) {
            LogUtils.eTag("E Chat_Utils", e);
            ToastUtils.showLong(I18nUtils.getInstance(context).getString("openFail") + ": " + filename);
        }
    }

    /**
     * Writes the object's contents into raw Parcel bytes; a null object gives null. The bytes
     * carry no class name, so reading them back needs the matching Creator.
     */
    public static byte[] parcelable2Bytes(Parcelable parcel) {
        if (parcel == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        parcel.writeToParcel(p, 0);
        // marshall copies the data out before recycle returns the Parcel to the pool.
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    /**
     * Reverses parcelable2Bytes: rebuilds the object with creator from the bytes; null bytes give
     * null.
     */
    public static <T> T bytes2Parcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        if (bytes == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end, so it is reset to 0 before the creator
        // reads.
        p.setDataPosition(0);
        T parcel = creator.createFromParcel(p);
        p.recycle();
        return parcel;
    }
}
