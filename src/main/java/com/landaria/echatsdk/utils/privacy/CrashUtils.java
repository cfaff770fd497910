/*
 * Records uncaught exceptions as text crash reports and later uploads them. The handler captured
 * at class load builds a report header (device, app and SDK versions), writes it with the full
 * stack trace to a file under a crash directory, and records the file in LogDBUtils. It then calls
 * the optional listener and passes the exception on to the handler that was installed before. init
 * sets the directories, listener and executors and installs the handler. handleUploadLog then
 * works through the stored records on a network thread: it requests an upload token, sends the
 * crash file (zipped with its log file when one exists), and deletes the files once the upload
 * succeeds.
 */
package com.landaria.echatsdk.utils.privacy;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.data.LogDBUtils;
import com.landaria.echatsdk.data.LogMessage;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.FileUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.ThrowableUtils;
import com.landaria.echatsdk.utils.Utils;
import com.landaria.echatsdk.utils.ZipUtils;
import com.landaria.echatsdk.utils.http.EChatHttpConnection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Holds only static state, so init affects every caller in the process; both dir and defaultDir
 * must be set by init before a crash can be written to the right place.
 */
public final class CrashUtils {

    /**
     * Set only by init; handleUploadLog dereferences it directly, so calling that before init
     * throws on the caller's thread.
     */
    private static AppExecutors mAppExecutors;
    private static final String FILE_SEP = System.getProperty("file.separator");
    private static final String PATHNAME = "EChatCrash";
    /**
     * Formats the crash time as month-day_hour-minute-second for the human-readable part of the
     * header.
     */
    private static final Format FORMAT = new SimpleDateFormat("MM-dd_HH-mm-ss");
    /**
     * Filled by the static block; if the package lookup fails these stay null and 0, and the
     * header shows exactly that.
     */
    private static String versionName;
    private static int versionCode;

    static {
        // Runs when the class is first loaded, so ChatCore must already hold the Application by
        // then or this line throws.
        try {
            PackageInfo pi = ChatCore.getInstance().getApplication().getPackageManager().getPackageInfo(ChatCore.getInstance().getApplication().getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String dir;
    private static String defaultDir;
    private static OnCrashListener sOnCrashListener;
    /**
     * Captured at class load, before init replaces the default, so it holds the previously
     * installed handler; calling init again cannot make the new handler chain to itself.
     */
    private static final Thread.UncaughtExceptionHandler DEFAULT_UNCAUGHT_EXCEPTION_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    private static final Thread.UncaughtExceptionHandler UNCAUGHT_EXCEPTION_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable throwable) {
            // With no throwable there is nothing to record; control goes straight to the previous
            // handler, or the process is ended when there is none.
            if (throwable == null) {
                if (DEFAULT_UNCAUGHT_EXCEPTION_HANDLER != null) {
                    DEFAULT_UNCAUGHT_EXCEPTION_HANDLER.uncaughtException(t, null);
                } else {
                    Process.killProcess(Process.myPid());
                    System.exit(1);
                }
                return;
            }

            // One timestamp feeds both the header and the file name, so a report file can be
            // matched to the time inside it.
            Long timeInMillis = System.currentTimeMillis();
            String head = "************* Log Head ****************" +
                    "\nTime Of Crash      : " + timeInMillis + " / " + FORMAT.format(new Date(timeInMillis)) +
                    "\nDevice Manufacturer: " + Build.MANUFACTURER +
                    "\nDevice Model       : " + Build.MODEL +
                    "\nAndroid Version    : " + Build.VERSION.RELEASE +
                    "\nAndroid SDK        : " + Build.VERSION.SDK_INT +
                    "\nAndroid ID         : " + getAndroidID() +
                    "\nApp VersionName    : " + versionName +
                    "\nApp VersionCode    : " + versionCode +
                    "\nSDK Version        : 1.1.0.3" +
                    "\nSDK H5 Version     : " + ChatConfigStore.getString("h5CurrentVersion", "1.0.0.0") +
                    "\n************* Log Head ****************\n\n";
            // The cause chain is expanded once and reused: the full trace goes into the file, and
            // a single-trace form becomes the database description.
            List<Throwable> throwables = ThrowableUtils.getFullStackTraceList(throwable);
            String crashInfo = head + ThrowableUtils.getFullStackTrace(throwables);
            // dir wins over defaultDir; both end with a separator. For example, a defaultDir of
            // ".../cache/crash/" and a time of 12345 give ".../cache/crash/EChatCrash-12345.txt".
            String filePath = (dir == null ? defaultDir : dir) + PATHNAME + "-" + timeInMillis + ".txt";
            // If the file cannot be created, nothing is written or recorded, but the listener and
            // the previous handler below still run.
            if (createOrExistsFile(filePath)) {
                input2File(crashInfo, filePath);
                // Stored with hasUpload false. hasEChat checks the lowercased report, header
                // included, so any stack frame from the com.landaria.echatsdk package makes it
                // true.
                saveDb(
                        filePath,
                        LogUtils.getPrint2FilePath(),
                        ThrowableUtils.getSingleStackTrace(throwables),
                        timeInMillis,
                        false,
                        crashInfo.toLowerCase().contains("echat")
                );
            } else {
                Log.e("CrashUtils", "create " + filePath + " failed!");
            }
            if (sOnCrashListener != null) {
                sOnCrashListener.onCrash(crashInfo, throwable);
            }
            // With no earlier handler this method just returns, unlike the null-throwable branch
            // above, which ends the process itself.
            if (DEFAULT_UNCAUGHT_EXCEPTION_HANDLER != null) {
                DEFAULT_UNCAUGHT_EXCEPTION_HANDLER.uncaughtException(t, throwable);
            }
        }
    };

    private static void saveDb(String crashFilePath, String logFilePath, String description, Long timeInMillis, boolean hasUpload, boolean hasEChat) {
        LogDBUtils.getInstance().save(
                crashFilePath, logFilePath, description, timeInMillis, hasUpload, hasEChat);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        String id = android.provider.Settings.Secure.getString(Utils.getApp().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // This one fixed ID value is treated the same as a missing ID and reported as an empty
        // string.
        if ("9774d56d682e549c".equals(id)) {
            return "";
        }
        return id == null ? "" : id;
    }

    /**
     * 此类是工具类
     */
    private CrashUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化
     *
     * @param crashDir 崩溃文件存储目录
     */
    public static void init(final String crashDir) {
        init(crashDir, null);
    }

    /**
     * 初始化
     *
     * @param crashDir 崩溃文件存储目录
     */
    public static void init(final File crashDir) {
        init(crashDir.getAbsolutePath(), null);
    }

    /**
     * 初始化
     *
     * @param crashDir        崩溃文件存储目录
     * @param onCrashListener 崩溃监听器
     */
    public static void init(final File crashDir, final OnCrashListener onCrashListener) {
        init(crashDir.getAbsolutePath(), onCrashListener);
    }

    /**
     * 初始化
     *
     * @param onCrashListener 崩溃监听器
     */
    public static void init(final OnCrashListener onCrashListener) {
        init("", onCrashListener);
    }

    /**
     * 初始化
     */
    public static void init() {
        init("");
    }

    /**
     * 初始化
     *
     * @param crashDirPath    崩溃文件存储目录
     * @param onCrashListener 崩溃监听器
     */
    public static void init(final String crashDirPath, final OnCrashListener onCrashListener) {
        // A null, empty or whitespace-only path clears dir so that defaultDir is used; any other
        // path is normalised to end with the separator, e.g. "/logs" becomes "/logs/".
        if (isSpace(crashDirPath)) {
            dir = null;
        } else {
            dir = crashDirPath.endsWith(FILE_SEP) ? crashDirPath : crashDirPath + FILE_SEP;
        }
        // Prefers the external cache when storage is mounted and the directory is available, else
        // the internal cache, each with a "crash" subfolder.
        if ("mounted".equals(Environment.getExternalStorageState())
                && ChatCore.getInstance().getApplication().getExternalCacheDir() != null)
            defaultDir = ChatCore.getInstance().getApplication().getExternalCacheDir() + FILE_SEP + "crash" + FILE_SEP;
        else {
            defaultDir = ChatCore.getInstance().getApplication().getCacheDir() + FILE_SEP + "crash" + FILE_SEP;
        }
        sOnCrashListener = onCrashListener;
        // Installing the handler is the step that activates crash capture; the previous default
        // was already captured at class load.
        Thread.setDefaultUncaughtExceptionHandler(UNCAUGHT_EXCEPTION_HANDLER);

        // 获取线程管理对象
        mAppExecutors = ChatCore.getExecutors();
    }

    public static void handleUploadLog() {

        // The whole pass runs on the network executor. Any Throwable inside it is swallowed by the
        // outer catch, which also stops processing the remaining records in that pass.
        mAppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LogMessage> logMessages = LogDBUtils.getInstance().getLogMessage(
                            false,
                            null);
                    log(JsonUtil.toJSON(logMessages));
                    // Each record takes two requests: one that asks the API server for upload
                    // details, then one that uploads the file to the returned URL.
                    for (final LogMessage logMessage : logMessages) {
                        EChatHttpConnection httpConnection = new EChatHttpConnection();
                        httpConnection.url(ChatCore.getInstance().getApiServerUrl() + "/upload/token/sdkLog");

                        // Uses an anonymous HashMap subclass whose instance initializer fills the
                        // form fields; inside it, this is the map itself.
                        String result = httpConnection.doPostRequest(new HashMap<String, String>() {
                            {
                                put("appId", ChatCore.getInstance().getAppId());
                                put("secret", ChatCore.getInstance().getAppSecret());
                                put("echatLog", logMessage.getHasEChat() ? "1" : "0");
                                put("visitorId", ChatCore.getInstance().getVisitorId());
                                put("osName", "3");
                                put("phoneModel", Build.MANUFACTURER + " " + Build.MODEL);
                                put("sdkVersion", "1.1.0.3");
                                put("h5Version", ChatConfigStore.getString("h5CurrentVersion", "1.0.0.0"));
                                put("tag", "");
                                put("useHttps", "1");
                                log("POST param:" + JsonUtil.toJSON(this));
                            }
                        });
                        log("result: " + result);

                        JSONObject resultJson = JsonUtil.fromJson(result);
                        // Both numeric and boolean forms are read because either can mark success:
                        // {"successful":1} gives 1/false and {"successful":true} gives 0/true, and
                        // both pass. Only when both read as failure is the record dropped.
                        int successful = resultJson.optInt("successful", 0);
                        boolean successfulBoolean = resultJson.optBoolean("successful", false);
                        log("successful:" + successful + ", successfulBoolean:" + successfulBoolean);
                        if (successful == 0 && !successfulBoolean) {
                            // A refused token request deletes the crash file and its record, so
                            // that report is never retried.
                            FileUtils.delete(logMessage.getPath());
                            LogDBUtils.getInstance().remove(logMessage);
                            continue;
                        }

                        // If the response has no "result" object, data is null and the next line
                        // throws, which the outer catch absorbs and which ends the pass.
                        JSONObject data = resultJson.optJSONObject("result");
                        String qiniuUploadUrl = data.optString("qiniuUploadUrl");
                        String key = data.optString("key");
                        String token = data.optString("token");

                        log(String.format("upload POST url: %s, key: %s,token: %s ", qiniuUploadUrl, key, token));

                        EChatHttpConnection uploadHttpConnection = new EChatHttpConnection();
                        uploadHttpConnection.url(qiniuUploadUrl);

                        File tempFile;
                        // When the record's log file still exists it is zipped together with the
                        // crash file. The zip name carries the device details, for example
                        // EChatCrash-<id>-<maker>-<model>-Android<release>-<millis>.zip. If
                        // zipping fails or throws, only the crash file is sent.
                        if (FileUtils.isFileExists(logMessage.getLogPath())) {
                            long timeInMillis = System.currentTimeMillis();
                            String zipFilePath = (dir == null ? defaultDir : dir) + PATHNAME + "-"
                                    + getAndroidID() + "-"
                                    + Build.MANUFACTURER + "-"
                                    + Build.MODEL + "-Android"
                                    + Build.VERSION.RELEASE + "-"
                                    + timeInMillis + ".zip";
                            List<String> files = new ArrayList<>();
                            files.add(logMessage.getLogPath());
                            files.add(logMessage.getPath());
                            try {
                                if (ZipUtils.zipFiles(files, zipFilePath)) {
                                    tempFile = new File(zipFilePath);
                                } else {
                                    tempFile = new File(logMessage.getPath());
                                }
                            } catch (IOException ignored) {
                                tempFile = new File(logMessage.getPath());
                            }
                        } else {
                            tempFile = new File(logMessage.getPath());
                        }

                        String uploadResult = uploadHttpConnection.doUploadRequest(tempFile, new HashMap<String, String>() {
                            {
                                put("key", key);
                                put("token", token);
                                log("upload POST param:" + JsonUtil.toJSON(this));
                            }
                        });
                        log("upload result raw: " + uploadResult);

                        // On a null or failed upload only a temporary zip is removed; the crash
                        // file, log file and record are kept, so the next pass tries again.
                        if (uploadResult == null) {
                            log("上传失败");
                            removeZip(tempFile);
                            continue;
                        }

                        JSONObject uploadResultJson = JsonUtil.fromJson(uploadResult);
                        int uploadResultSuccessful = uploadResultJson.optInt(
                                "successful", 0);
                        boolean uploadResultJsonSuccessful = uploadResultJson.optBoolean(
                                "successful", false);
                        // Success here needs the number 1 exactly or boolean true; for example a
                        // numeric 2 passes the token check above but fails this one.
                        if (uploadResultSuccessful != 1 && !uploadResultJsonSuccessful) {
                            log("上传失败");
                            removeZip(tempFile);
                            continue;
                        }

                        // The record is kept but marked as uploaded. Then the zip, log and crash
                        // files are all deleted; when no zip was made, tempFile is the crash file
                        // itself.
                        logMessage.setIsUpload(true);
                        LogDBUtils.getInstance().save(logMessage);

                        FileUtils.delete(tempFile);
                        FileUtils.delete(logMessage.getLogPath());
                        FileUtils.delete(logMessage.getPath());

                        log("上传成功");
                    }
                } catch (Throwable ignore) {
                }
            }
        });

    }

    /**
     * Deletes the file only when its path ends in .zip, so a crash file sent directly is never
     * removed on failure.
     */
    private static void removeZip(File tempFile) {
        if (tempFile != null && tempFile.getAbsolutePath().endsWith(".zip")) {
            FileUtils.delete(tempFile);
        }
    }

    private static void input2File(final String input, final String filePath) {
        // The write runs on a new single-thread executor, and the caller blocks on get until it
        // finishes, so the report is on disk before the handler continues.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> submit = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BufferedWriter bw = null;
                try {
                    // Opens in append mode, so an existing file with the same name keeps its
                    // content and gets the report added.
                    bw = new BufferedWriter(new FileWriter(filePath, true));
                    bw.write(input);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // shutdown lets the executor's thread end once the single task completes; it does not
        // cancel the write.
        executor.shutdown();
        try {
            boolean isSuccess = submit.get();
            if (isSuccess) return;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        Log.e("CrashUtils", "write crash info to " + filePath + " failed!");
    }

    private static boolean createOrExistsFile(final String filePath) {
        File file = new File(filePath);
        // An existing path counts as success only if it is a regular file; a directory with that
        // name makes the caller skip the report.
        if (file.exists()) return file.isFile();
        // Parent directories are created first; a path with no parent makes getParentFile null,
        // which createOrExistsDir rejects.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean createOrExistsDir(final File file) {
        // An existing directory or a successful mkdirs returns true; an existing non-directory or
        // a null file returns false.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    private static boolean isSpace(final String s) {
        // Null, empty and all-whitespace strings all count as blank, which init treats as "no
        // custom directory".
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void log(String msg) {
    }

    /**
     * Called on the crashing thread with the full report text and the original throwable, after
     * the report file is written and before the previous handler runs.
     */
    public interface OnCrashListener {
        void onCrash(String crashInfo, Throwable e);
    }
}
