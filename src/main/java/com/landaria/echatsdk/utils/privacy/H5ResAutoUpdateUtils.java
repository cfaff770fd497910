/*
 * Keeps a local copy of the H5 chat page resources up to date and supplies the file URL that loads
 * the page. On first use, a bundled zip from assets is extracted into a private work directory.
 * Later, a remote release JSON is fetched and its currentVersion is compared with the stored one;
 * an incremental zip, or failing that a full zip, is downloaded and unzipped into the work
 * directory, and a backup is restored if unzipping fails. Steps move between a network executor,
 * OkHttp callback threads, a disk executor and the main thread, sharing the singleton's
 * running/stop flags and version state, which is persisted through ChatConfigStore; a 3-second
 * main-thread timer started by checkVersion cancels every request on the client and stops further
 * steps.
 */
package com.landaria.echatsdk.utils.privacy;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.ConvertUtils;
import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.FileIOUtils;
import com.landaria.echatsdk.utils.FileUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.TimeUtils;
import com.landaria.echatsdk.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Single instance obtained through getInstance; it holds the directory paths, the HTTP client and
 * the update state shared by every step below.
 */
public class H5ResAutoUpdateUtils {

    private static final String TAG = "EChat_H5res";

    //获取更新版本信息的接口
    private static final String CHECK_UPDATE_URL = "https://h5res.example/sdk/standard/release.json";

    //增量包下载地址  %s：本地版本号    %s：服务器版本号
    private static final String DOWNLOAD_HOST_SUFFIX = "https://h5res.example/sdk/";
    private static final String DOWNLOAD_MODEL = "standard/";
    private static final String INCREMENT_FORMAT_VERSION = "%s/%s/update.zip";//  本地版本号+服务器版本号
    private static final String INCREMENT_NAME = "update.zip";

    //全量包下载地址
    private static final String FULL_FORMAT_VERSION = "%s/sdk-static.zip";//服务器版本号
    /**
     * Also the asset name of the bundled full package copied by firstInit and
     * checkSDKInitStaticVersion.
     */
    private static final String FULL_NAME = "sdk-static.zip";

    //本地文件路径前缀
    private final String ASSETS_PATH = "file://";
    /**
     * Every zip must unpack with this top folder, or getUrl's page path and firstInit's existence
     * check will not match.
     */
    private final String H5_ROOT_DIR_NAME = "sdk-static" + File.separator;
    private final String H5_INDEX = "visitor/sdk/chat.html";

    //工作目录
    private final String ECHAT_DIR;
    /**
     * These are built in the constructor under the app's internal files dir. WORK_DIR is what
     * getUrl serves, OLD_WORK_DIR holds the backup made before each unzip, and TEMP_DIR receives
     * asset copies.
     */
    private final String DOWNLOAD_DIR;
    private final String WORK_DIR;
    private final String OLD_WORK_DIR;
    private final String TEMP_DIR;

    //SDK内置H5资源版本号
    private final String SDK_INIT_H5_STATIC_VERSION;
    /**
     * Used by readAssetsFile to rejoin the lines it reads.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");
    private static H5ResAutoUpdateUtils mAutoUpdateH5ResUtils;

    //超时消息标识
    private final int CHECKOUT_TIMEOUT = 10001;
    private AppExecutors mAppExecutors;
    private final OkHttpClient mOkHttpClient;
    /**
     * Held weakly, so asset reads through mContext.get() depend on the caller keeping that context
     * alive.
     */
    private WeakReference<Context> mContext;//上下文
    /**
     * Calls are added while in flight and removed when they finish; cancellation itself goes
     * through the client's dispatcher instead.
     */
    private ArrayList<Call> calls;              //call buffer
    private TimeoutHandler handler;             //用于检测超时

    /**
     * Volatile because the timeout handler writes it on the main thread while network and callback
     * threads read it.
     */
    private volatile boolean isRunning;
    /**
     * Set by the timeout; later steps check it before starting a request and report failure
     * instead.
     */
    private volatile boolean isStop;
    private boolean isUseLocal;                 //是否使用H5内置资源
    /**
     * Version of the resources in WORK_DIR as recorded in stored state; it is compared against the
     * server version and the bundled version.
     */
    private String currentVersion;              //H5资源版本号

    /**
     * Same unit as lastUpdateTime, which is stored via millis2TimeSpan(now, 1000).
     */
    private long updateInterval;                //H5检测更新间隔
    private long lastUpdateTime;                //H5最近检测更新时间

    /**
     * Uses the base URL configured on ChatCore when one is set, so base "B" gives
     * "B/sdk/standard/release.json"; otherwise it returns the built-in check URL.
     */
    private String getCheckUrl() {
        if (TextUtils.isEmpty(ChatCore.getInstance().getH5ResUrl())) {
            return CHECK_UPDATE_URL;
        } else {
            return ChatCore.getInstance().getH5ResUrl() + "/sdk/standard/release.json";
        }
    }

    /**
     * Same base-URL rule as getCheckUrl; the result is followed by DOWNLOAD_MODEL and a versioned
     * file path.
     */
    private String getDownloadHostSuffix() {
        if (TextUtils.isEmpty(ChatCore.getInstance().getH5ResUrl())) {
            return DOWNLOAD_HOST_SUFFIX;
        } else {
            return ChatCore.getInstance().getH5ResUrl() + "/sdk/";
        }
    }

    /**
     * Runs on the looper passed in, which is the main looper, so the timeout fires there even
     * while worker threads block on requests.
     */
    private class TimeoutHandler extends Handler {
        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message arg0) {
            super.handleMessage(arg0);
            if (arg0.what == CHECKOUT_TIMEOUT) {
                // Drops any further pending timeout so that one expiry stops the run only once.
                removeMessages(CHECKOUT_TIMEOUT);
                // Set before cancelling, so steps that wake up after the cancellation see the stop
                // flag; cancelled calls then fail through their own error paths.
                isStop = true;

                //停止所有请求
                cancelAllRequest();

                // Clears the running flag so startUpdate can begin a new check.
                isRunning = false;
            }
        }
    }

    //动态加载-下载监听
    interface DownloadCallBack {
        /**
         * 下载成功之后的文件
         */
        void onFileDownloaded(File file);

        /**
         * 下载异常信息
         */
        void onDownloadFailed(String msg);
    }

    /**
     * Results reach the main thread through successCallBack and failedCallBack, or through direct
     * mainThread posts in startUpdate and checkVersion.
     */
    public interface AutoUpdateCallBack {
        //回调1 更新成功
        void ok();

        //回调2 已经是最新版本
        void noUpdate();

        //回调3 更新失败
        void failed();

        //回调4 正在更新中
        void isRunning();
    }

    /**
     * Static, but it reads the singleton's currentVersion, so getInstance must have run first. It
     * returns true only when the server version is strictly higher; an empty or null version gives
     * false.
     */
    public static boolean ifNeedUpdate(String serverVersion) {
        if (TextUtils.isEmpty(serverVersion))
            return false;

        int tmp = compareVersions(serverVersion, mAutoUpdateH5ResUtils.currentVersion);
        if (tmp > 0)
            return true;
        else {
            return false;
        }
    }

    /**
     * True once the current time is past lastUpdateTime plus updateInterval. Example: last 1000,
     * interval 600, now 1700 gives 1700 - 1600 = 100 > 0, true; at exactly 1600 the result is
     * false.
     */
    public boolean ifNeedRunUpdate() {
        long time1 = lastUpdateTime + updateInterval;//下次更新时间
        long time2 = ConvertUtils.millis2TimeSpan(TimeUtils.getNowMills(), 1000);//和当前时间比较
        return time2 - time1 > 0;
    }

    /**
     * Zero or negative values are ignored, and the stored interval is kept.
     */
    public void setUpdateInterval(long updateInterval) {
        if (updateInterval > 0) {
            this.updateInterval = updateInterval;
            ChatConfigStore.putLong("sp_h5_updateinterval", updateInterval);
            return;
        }
    }

    /**
     * With the last time set to 0, the next ifNeedRunUpdate returns true as soon as the current
     * time exceeds the interval alone.
     */
    public void clearUpdateTime() {
        lastUpdateTime = 0;
        ChatConfigStore.putLong("sp_h5_last_update_time", 0);
    }

    /**
     * Written after each state change so a new process can restore it; lastUpdateTime is read back
     * in the constructor, and the other two values in loadStatus.
     */
    private void saveStatus() {
        ChatConfigStore.putBoolean("isUseLocal", isUseLocal);
        ChatConfigStore.putString("h5CurrentVersion", currentVersion);
        ChatConfigStore.putLong("sp_h5_last_update_time", lastUpdateTime);
    }

    private void loadStatus() {
        isUseLocal = ChatConfigStore.getBoolean("isUseLocal", false);
        currentVersion = ChatConfigStore.getString("h5CurrentVersion", "1.0.0.0");
    }

    public String getVersion() {
        return currentVersion;
    }

    private boolean isStop() {
        return isStop;
    }

    /**
     * Reads persisted state and the bundled version from assets, then creates the directories; no
     * network request or extraction happens here.
     */
    private H5ResAutoUpdateUtils(Context context) {
        mContext = new WeakReference<>(context);
        updateInterval = ChatConfigStore.getLong("sp_h5_updateinterval", EChatConstants.DEFAULT_UPDATE_INTERVAL);
        lastUpdateTime = ChatConfigStore.getLong("sp_h5_last_update_time", 0);

        // Timeout messages are handled on the context's main looper.
        handler = new TimeoutHandler(context.getMainLooper());
        mAppExecutors = new AppExecutors();
        calls = new ArrayList<>();

        // Short connect, read and write timeouts keep each request within the 3000 ms overall
        // timer that checkVersion starts.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(300, TimeUnit.MILLISECONDS)
                .readTimeout(2800, TimeUnit.MILLISECONDS)
                .writeTimeout(2800, TimeUnit.MILLISECONDS)
                .build();

        ECHAT_DIR = PathUtils.getInternalAppFilesPath() + File.separator + "EChat" + File.separator;
        DOWNLOAD_DIR = ECHAT_DIR + "Downloads" + File.separator;
        WORK_DIR = ECHAT_DIR + "H5" + File.separator + "WORK_DIR" + File.separator;
        OLD_WORK_DIR = ECHAT_DIR + "H5" + File.separator + "OLD_WORK_DIR" + File.separator;
        TEMP_DIR = ECHAT_DIR + "Cache" + File.separator;

        //初始化成员
        //获取本地H5版本信息
        loadStatus();
        // The bundled echat_release.json carries the version of the sdk-static.zip shipped in
        // assets.
        String json = readAssetsFile("echat_release.json");
        JSONObject jsonObject = JsonUtil.fromJson(json);
        //当前版本号
        SDK_INIT_H5_STATIC_VERSION = jsonObject.optString("currentVersion");

        //创建工作目录
        FileUtils.createOrExistsDir(ECHAT_DIR);
        FileUtils.createOrExistsDir(DOWNLOAD_DIR);
        FileUtils.createOrExistsDir(WORK_DIR);
        FileUtils.createOrExistsDir(OLD_WORK_DIR);
    }

    /**
     * Compares dot-separated numeric versions part by part. For "1.2.10" vs "1.2.9", the first two
     * parts are equal, then 10 - 9 = 1 is returned. A positive difference is returned as is ("3.0"
     * vs "1.0" gives 2), while any negative one becomes -1, so callers should test only the sign.
     */
    public static int compareVersions(String verA, String verB) {
        if (verA.equals(verB))
            return 0;

        String[] versionA = verA.split("\\.");
        String[] versionB = verB.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionA.length, versionB.length);
        int diff = 0;
        // Stops at the first differing part, leaving diff holding that part's difference and idx
        // its index; a non-numeric part throws NumberFormatException.
        while (idx < minLength && (diff = Integer.parseInt(versionA[idx]) - Integer.parseInt(versionB[idx])) == 0) {
            ++idx;
        }
        if (diff != 0)
            return diff > 0 ? diff : -1;
        else {
            while (idx < versionA.length) {
                if (Integer.parseInt(versionA[idx]) > 0) {
                    return 1;
                }
                ++idx;
            }
            while (idx < versionB.length) {
                if (Integer.parseInt(versionB[idx]) > 0) {
                    return -1;
                }
                ++idx;
            }
            return 0;
        }
    }

    /**
     * Lazily creates the single instance under a class lock; the context passed on the first call
     * is the one kept, and later ones are ignored.
     */
    public static H5ResAutoUpdateUtils getInstance(Context context) {
        if (mAutoUpdateH5ResUtils == null) {
            synchronized (H5ResAutoUpdateUtils.class) {
                if (mAutoUpdateH5ResUtils == null) {
                    mAutoUpdateH5ResUtils = new H5ResAutoUpdateUtils(context);
                }
            }
        }
        return mAutoUpdateH5ResUtils;
    }

    public String getUrl() {
        return ASSETS_PATH + WORK_DIR + H5_ROOT_DIR_NAME + H5_INDEX;
    }

    /**
     * 读取assets 文件里面的json
     */
    private String readAssetsFile(String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.get().getAssets().open(fileName)));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a separator appended; the last one is removed below, so the text
                // does not end with a separator.
                sb.append(line).append(LINE_SEP);
            }
            int len = sb.length();
            return sb.delete(len - LINE_SEP.length(), len).toString();
        } catch (IOException e) {
            LogUtils.eTag(TAG, e);
            // A missing or unreadable asset yields an empty string after the error is logged.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.eTag(TAG, e);
                }
            }
        }
    }

    //检测SDK内置资源版本是否高于当前版本
    private void checkSDKInitStaticVersion() {
        //SDK自带的资源是否要比现有的要高，是的话需要替换，不是的话就不需要替换
        if (compareVersions(SDK_INIT_H5_STATIC_VERSION, currentVersion) > 0) {
            // Runs only when the bundled version is strictly higher. Extraction happens on the
            // disk executor, so this method returns before the files change.
            Log.i(TAG, "need update sdk zip from sdk package");
            mAppExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The bundled zip is copied out of assets into TEMP_DIR first, because
                        // unzipFile works on a File.
                        InputStream encodeData = mContext.get().getAssets().open(FULL_NAME);
                        File file = new File(TEMP_DIR + FULL_NAME);
                        boolean b = FileIOUtils.writeFileFromIS(file, encodeData);
                        if (b) {
                            Log.i(TAG, "from assets, copy successful");
                            //把assets 里面的拷贝进去，并且覆盖
                            ZipUtils.unzipFile(file, new File(WORK_DIR));
                            // The local flag and version change only when the copy succeeded; a
                            // copy that returns false leaves both as they were, though the state
                            // is still saved.
                            isUseLocal = true;
                            currentVersion = SDK_INIT_H5_STATIC_VERSION;

                            Log.i(TAG, "update sdk new local init version");
                        }
                    } catch (IOException e) {
                        LogUtils.eTag(TAG, e);
                        // On an IO error the local flag is cleared and saved, and currentVersion
                        // stays unchanged.
                        isUseLocal = false;
                    }
                    saveStatus();
                    return;
                }
            });
        } else {
            Log.i(TAG, "not update");
        }
    }

    /**
     * Returns true when it has scheduled extraction of the bundled zip because WORK_DIR/sdk-static
     * is missing or empty. It returns false when resources already exist, and in that case it only
     * checks whether the bundle is newer.
     */
    public boolean firstInit() {
        //需要判断私有目录下，h5文件夹是否存在，不存在就需要，
        // 存在就不要了
        File work_zip_assets = new File(new File(WORK_DIR), H5_ROOT_DIR_NAME);

        if (work_zip_assets.exists() && work_zip_assets.isDirectory()) {
            String[] list = work_zip_assets.list();
            // A null or empty listing counts as not yet initialised, so an existing but empty
            // folder is extracted into again.
            if (list != null && list.length != 0) {
                Log.i(TAG, "not init");
                //第一次已经植入了 ，需要判断是否要更新版本
                checkSDKInitStaticVersion();
                return false;
            }
        }
        // Extraction is asynchronous, so a true result means extraction has been scheduled, not
        // that it has finished; unlike checkSDKInitStaticVersion, this path does not change
        // currentVersion.
        mAppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream encodeData = mContext.get().getAssets().open(FULL_NAME);
                    File file = new File(TEMP_DIR + FULL_NAME);
                    boolean b = FileIOUtils.writeFileFromIS(file, encodeData);
                    if (b) {
                        LogUtils.iTag(TAG, "from assets, copy successful");
                        //把assets 里面的拷贝进去，并且覆盖
                        ZipUtils.unzipFile(file, new File(WORK_DIR));
                        isUseLocal = true;
                    }
                } catch (IOException e) {
                    LogUtils.eTag(TAG, e);
                    isUseLocal = false;
                }
                saveStatus();
                return;
            }
        });
        return true;
    }

    //重新初始化在线资源，用assets 资源
    public H5ResAutoUpdateUtils reset() {
        File work_zip_assets = new File(new File(WORK_DIR), H5_ROOT_DIR_NAME);

        if (work_zip_assets.exists() && work_zip_assets.isDirectory()) {
            FileUtils.delete(work_zip_assets);
            isUseLocal = false;
            currentVersion = "1.0.0.0";
            lastUpdateTime = 0;
            saveStatus();
        }
        return this;
    }

    //备份sdk-static/
    public void moveBackup() {
        // Used before a full update: the old backup is deleted so the work directory can take the
        // OLD_WORK_DIR name, moving the current files out of the way before the full package is
        // unzipped into WORK_DIR.
        File work_zip_dir = new File(WORK_DIR);
        File old_work_zip_dir = new File(OLD_WORK_DIR);
        FileUtils.delete(old_work_zip_dir);
        FileUtils.rename(work_zip_dir, "OLD_WORK_DIR");
    }

    /**
     * Used before an incremental update: the work directory stays in place for the patch to
     * overlay, and a fresh copy replaces the previous backup.
     */
    public void copyBackup() {
        File work_zip_dir = new File(WORK_DIR);
        File old_work_zip_dir = new File(OLD_WORK_DIR);
        FileUtils.delete(old_work_zip_dir);
        FileUtils.copyDir(work_zip_dir, old_work_zip_dir);
    }

    /**
     * Deletes WORK_DIR and copies OLD_WORK_DIR back; it is called when unzipping fails, after
     * either backup method has filled OLD_WORK_DIR.
     */
    public void restoreBackup() {
        File work_zip_dir = new File(OLD_WORK_DIR);
        File old_work_zip_dir = new File(WORK_DIR);
        FileUtils.delete(old_work_zip_dir);
        FileUtils.copyDir(work_zip_dir, old_work_zip_dir);
    }

    /**
     * 在子线程里进行, 覆盖解压
     */

    public void zipUpdate(File file, final AutoUpdateCallBack callBack) {
        // Runs on the download's OkHttp callback thread.
        try {
            ZipUtils.unzipFile(file, new File(WORK_DIR));
            // ok() is posted to the main thread, so the caller's version bookkeeping runs there
            // after this method has returned.
            successCallBack(callBack);
        } catch (Exception e) {
            restoreBackup();
            LogUtils.eTag(TAG, e);
            failedCallBack(callBack);
        }
        // Cleared on both outcomes once the unzip attempt has ended.
        isRunning = false;
    }

    /**
     * isRunning
     * @return true表示正在更新中，否则没有
     */
    public boolean isUpdateRunning() {
        return isRunning;
    }

    /**
     * 入口
     */
    public void startUpdate(AutoUpdateCallBack callBack) {
        // A run already in progress is not restarted; the caller only receives isRunning() on the
        // main thread.
        if (isRunning) {
            //正在检测中，通知回调
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.isRunning();
                    }
                }
            });
            return;
        }
        checkVersion(getCheckUrl(), callBack);
    }

    public void checkVersion(final String checkUrl, final AutoUpdateCallBack callBack) {
        LogUtils.iTag(TAG, "H5 Check Url:" + checkUrl);
        // The flags are reset before the timer is armed, so a previous timeout does not block this
        // run. The timer is not removed when the check succeeds, so it also bounds the downloads
        // that follow.
        isStop = false;
        isRunning = true;
        //1.启动定时器 一旦超时结束请求
        handler.sendEmptyMessageDelayed(CHECKOUT_TIMEOUT, 3000);

        if (isStop()) {
            failedCallBack(callBack);
            return;
        }

        mAppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //1.请求json
                    Request.Builder builder = addHeaders();
                    final Request request = builder.url(checkUrl).build();
                    Call call = mOkHttpClient.newCall(request);
                    calls.add(call);
                    // Blocking call on the network executor; a timeout cancel makes it throw, and
                    // the catch turns that into failed().
                    Response response = call.execute();
                    calls.remove(call);
                    // A body that is not a JSON object makes the constructor throw and ends in
                    // failed().
                    String json = response.body().string();
                    JSONObject jsonObject = new JSONObject(json);
                    // The default is null, so a missing key is reported as a failure instead of
                    // being compared.
                    String serverVersion = jsonObject.optString("currentVersion", null);

                    LogUtils.iTag(TAG, "Server version：" + serverVersion + ", local version:" + currentVersion);
                    if (TextUtils.isEmpty(serverVersion)) {
                        failedCallBack(callBack);
                        return;
                    }

                    int compare = compareVersions(serverVersion, currentVersion);
                    LogUtils.iTag(TAG, "Server version：" + serverVersion
                            + ", local version:" + currentVersion + ", diff: " + compare);

                    // Same as compare <= 0: equal versions (compare 0) give -1, an older server
                    // gives -2 or less, and only a higher server version (1 or more) goes on to
                    // the download.
                    if ((compare - 1) < 0) {
                        // Recording the check time here restarts the interval even though nothing
                        // was downloaded.
                        lastUpdateTime = ConvertUtils.millis2TimeSpan(TimeUtils.getNowMills(), 1000);
                        saveStatus();
                        //服务器版本不高于本地版本，不更新
                        mAppExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.noUpdate();
                                }
                            }
                        });
                        return;
                    }
                    //下载更新包
                    downloadIncrementUpdate(serverVersion, callBack);
                } catch (Exception e) {
                    //其余异常，网络超时
                    failedCallBack(callBack);
                    LogUtils.eTag(TAG, e);
                }
            }
        });
    }

    //尝试下载增量包
    public void downloadIncrementUpdate(final String version, final AutoUpdateCallBack callBack) {
        if (isStop()) {
            failedCallBack(callBack);
            return;
        }

        final String url = getDownloadHostSuffix()
                + DOWNLOAD_MODEL
                + String.format(INCREMENT_FORMAT_VERSION, currentVersion, version);

        LogUtils.iTag(TAG, "update url：" + url);

        mAppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Fixed name in DOWNLOAD_DIR; downloadFile deletes any earlier file at this path
                // first.
                final String savePath = DOWNLOAD_DIR + INCREMENT_NAME;
                downloadFile(url, savePath, new DownloadCallBack() {
                    @Override
                    public void onFileDownloaded(File file) {
                        // The copy keeps WORK_DIR in place so the incremental files are laid over
                        // the current resources; zipUpdate restores this copy if unzipping throws.
                        copyBackup();//解压前先备份一下
                        zipUpdate(file, new AutoUpdateCallBack() {
                            @Override
                            public void ok() {
                                LogUtils.iTag(TAG, "update successful");
                                //更新版本号
                                currentVersion = version;
                                // Version and time are committed only after a successful unzip;
                                // the caller is then told on the main thread through a second
                                // post.
                                lastUpdateTime = ConvertUtils.millis2TimeSpan(TimeUtils.getNowMills(), 1000);
                                saveStatus();
                                successCallBack(callBack);
                            }

                            @Override
                            public void noUpdate() {
                            }

                            @Override
                            public void failed() {
                                failedCallBack(callBack);
                            }

                            @Override
                            public void isRunning() {
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(String msg) {
                        LogUtils.iTag(TAG, "download increment fail：" + msg);
                        // Any incremental download failure, including an HTTP error for a from-to
                        // pair that has no package, falls back to the full package for the same
                        // server version.
                        downloadFullUpdate(version, callBack); //下载全量
                    }
                });
            }
        });
    }

    //尝试下载全量包
    public void downloadFullUpdate(final String version, final AutoUpdateCallBack callBack) {
        if (isStop()) {
            failedCallBack(callBack);
            return;
        }

        final String url = getDownloadHostSuffix()
                + DOWNLOAD_MODEL
                + String.format(FULL_FORMAT_VERSION, version);

        LogUtils.iTag(TAG, "update url：" + url);

        mAppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final String savePath = DOWNLOAD_DIR + FULL_NAME;
                downloadFile(url, savePath, new DownloadCallBack() {
                    @Override
                    public void onFileDownloaded(File file) {
                        // A full package replaces the whole tree, so the current directory is
                        // moved aside instead of copied; on failure zipUpdate's restoreBackup
                        // copies it back.
                        moveBackup();
                        //解压前先备份一下
                        zipUpdate(file, new AutoUpdateCallBack() {
                            @Override
                            public void ok() {
                                LogUtils.iTag(TAG, "update successful");
                                //更新版本号
                                currentVersion = version;
                                lastUpdateTime = ConvertUtils.millis2TimeSpan(TimeUtils.getNowMills(), 1000);
                                saveStatus();
                                successCallBack(callBack);
                            }

                            @Override
                            public void noUpdate() {
                            }

                            @Override
                            public void failed() {
                                failedCallBack(callBack);
                            }

                            @Override
                            public void isRunning() {
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(String msg) {
                        LogUtils.iTag(TAG, "download increment fail：" + msg);
                        // A failed full download ends the run with failed(); there is no further
                        // fallback.
                        failedCallBack(callBack);
                    }
                });
            }
        });
    }

    //下载zip文件
    public void downloadFile(final String url, final String savePath, final DownloadCallBack callBack) {
        // When the timer has already fired, failure is reported through the download callback and
        // no request is made.
        if (isStop()) {
            failedCallBack("超时", callBack);
            return;
        }

        //保存到的本地路径
        final File file = new File(savePath);
        //父文件夹不存在，先创建父文件夹
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        //如果文件存在，先删除文件
        if (file.exists()) {
            // Removes any earlier download at this path before the new one is written.
            file.delete();
        }

        //创建新的请求
        final Request request = new Request.Builder().url(url).build();
        // Uses a plain builder, so downloads carry none of the headers that addHeaders sets.
        final Call newCall = mOkHttpClient.newCall(request);
        calls.add(newCall);
        //下载
        newCall.enqueue(new Callback() {
            // OkHttp also calls onFailure when cancelAll cancels the call, so a timeout ends the
            // download through this path.
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.eTag(TAG, e);
                calls.remove(newCall);
                failedCallBack("下载失败", callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                calls.remove(newCall);
                // Non-2xx responses, such as a 404, are closed and reported as failure; for the
                // incremental step this triggers the full-package fallback.
                if (!response.isSuccessful()) {
                    response.close();
                    failedCallBack("下载失败", callBack);
                    return;
                }

                InputStream is = null;//输入流
                byte[] buf = new byte[2048];//缓存
                int len = 0;//写入长度
                FileOutputStream fos = null;//输出流
                try {
                    long total = response.body().contentLength();//获取流长度
                    is = response.body().byteStream();//输入流

                    fos = new FileOutputStream(file);//输出流
                    // Copies the body in 2048-byte chunks; the file is complete only once read
                    // returns -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    // After the flush, success is reported on this callback thread, which starts
                    // the unzip before the finally block closes the streams.
                    fos.flush();

                    //下载成功
                    successCallBack(file, callBack);
                } catch (IOException e) {
                    LogUtils.eTag(TAG, e);
                    // An IO error while reading, including a cancel during the transfer, reports
                    // failure; the partial file stays on disk until the next download to this path
                    // deletes it.
                    failedCallBack("下载失败", callBack);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        LogUtils.eTag(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * Posts to the main thread; a null callback is skipped.
     */
    private void successCallBack(final AutoUpdateCallBack callBack) {
        mAppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.ok();
                }
            }
        });
    }

    /**
     * Posts to the main thread; a null callback is skipped.
     */
    private void failedCallBack(final AutoUpdateCallBack callBack) {
        mAppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.failed();
                }
            }
        });
    }

    /**
     * Unlike the update callbacks, the download callbacks run synchronously on the calling thread,
     * which is why unzipping happens on the OkHttp thread.
     */
    private void successCallBack(File file, final DownloadCallBack callBack) {
        if (callBack != null) {
            callBack.onFileDownloaded(file);
        }
    }

    private void failedCallBack(String msg, final DownloadCallBack callBack) {
        if (callBack != null) {
            callBack.onDownloadFailed(msg);
        }
    }

    /**
     * Only the version-check request uses these headers; they send the device model, the OS
     * release and a fixed SDK version string.
     */
    private Request.Builder addHeaders() {
        Request.Builder builder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "2")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("sdkVersion", "3.2.0");
        return builder;
    }

    //取消所有请求
    public void cancelAllRequest() {
        // Cancels every queued or running call on this client, including downloads, not only the
        // calls held in the calls list.
        mOkHttpClient.dispatcher().cancelAll();
    }

}
