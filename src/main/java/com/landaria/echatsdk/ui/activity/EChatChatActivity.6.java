package com.landaria.echatsdk.ui.activity;
import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.TextView;
import com.echat.matisse.Matisse;
import com.echat.matisse.MimeType;
import com.echat.matisse.SelectionCreator;
import com.echat.matisse.listener.OnMaxFileSizeListener;
import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.model.UploadMediaObject;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.base.WebViewActivity;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.ConvertUtils;
import com.landaria.echatsdk.utils.FileIOUtils;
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
import com.landaria.echatsdk.utils.privacy.I18nUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Chat screen built on the web view base. It also implements ServiceConnection and takes bridge
 * callbacks from the page, and it handles media picking, compression and upload queueing.
 */
public class EChatChatActivity extends EWebviewActivity implements ServiceConnection, WebviewBridgeCallback {
    public static final String EXTRA_TEMP_LOW_ANDROID = "TEMP_LOW_ANDROID";
    private static final int MSG_CONNECT_DONE = 103;
    private static final int MSG_CONNECT_FAIL = 112;
    private static final int MSG_SHOW_DIALOG = 113;
    private static final int MAX_RETRY_COUNT = 25;
    private static final int MAX_MEDIA_COUNT = 100;


    private String chatUrl;

    private boolean chatFailed;
    private boolean stateFlag;
    private Uri cameraImageUri;
    private ArrayMap<String, String> urlMap;
    private AppExecutors appExecutors;
    private ChatHandler handler;

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) == false) {
                return;
            }
            // -1 is returned when the intent has no id, and it will not match a tracked id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Ids that this activity started only show a toast and are forgotten. Any other
            // finished download is opened only while activityState is 2.
            if (downloadIds.contains(downloadId)) {
                downloadIds.remove(downloadId);
                ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
            } else if (EChatChatActivity.activityState == 2) {
                openCompletedDownload(getBaseContext(), downloadId);
            }

        }
    }

    private class UploadQueueHandler extends Handler {
        public UploadQueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only one 151 message is kept pending: earlier ones are removed and one is re-posted
            // each second. So the queue drains at most one item per second, and the loop keeps
            // running even when the queue is empty.
            if (msg.what == 151) {
                removeMessages(151);
                UploadMediaObject uploadMediaObject = uploadQueue.poll();
                // The item is polled before its status is checked, so an item whose sendStatus is
                // not 0 is removed from the queue without being uploaded.
                if (uploadMediaObject != null && uploadMediaObject.sendStatus == 0) {
                    requestUploadToken(uploadMediaObject);
                }
                sendEmptyMessageDelayed(151, 1000);
            }
        }
    }

    protected TextView titleView;
    boolean isActive, isMapAvailable;


    private interface ChatEventListener {
        void onSuccess2(String tiket);

        void onFailure(String msg);
    }

    private void showLoadFailDialog() {
        // Set before the dialog shows, so it stays true whether the user cancels or retries.
        chatFailed = true;
        showAlertDialog(I18nUtils.getInstance(this).getString("chatFailTitle"),
                I18nUtils.getInstance(this).getString("chatFailContent"),
                new String[]{
                        I18nUtils.getInstance(this).getString("chatFailCancel"),
                        I18nUtils.getInstance(this).getString("chatFailRetry")
                }, new WebViewActivity.AlertDiaglogCallback() {
                    @Override
                    public void cancel() {
                        finish();
                    }

                    @Override
                    public void confirm() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog("正在重新加载");
                                loadUrl(chatUrl);
                                // Drops any pending message 100 before re-posting it, so retries
                                // don't stack up delayed messages.
                                handler.removeMessages(100);
                                handler.sendEmptyMessageDelayed(100, 1000);
                            }
                        });

                    }
                });
    }

    private void openGalleryPicker() {
        boolean isOpened = false;

        // The SDK's media loader gets the first try. A thrown exception is logged and leaves
        // isOpened false, so the built-in pickers are used instead.
        if (EChatSDK.getInstance().getMeidaLoader() != null) {
            try {
                isOpened = EChatSDK.getInstance().getMeidaLoader().openGallery(this, 17004);
            } catch (Exception e) {
                LogUtils.eTag("EChat_UI", e);
            }
        }
        // Runs even when the loader already opened a gallery. On grant, the whole method runs
        // again from the start, including the loader call.
        if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils
                    .permission("android.permission-group.STORAGE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                        }
                    })
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            openGalleryPicker();
                        }

                        @Override
                        public void onDenied() {
                            DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                        }
                    })
                    .request();
            // Nothing is opened until storage permission is held.
            return;
        }
        //正常系统流程加载已经加载了，则不再加载
        if (!isOpened) {
            //兼容华为gallery3d
            PackageManager manage = getPackageManager();
            boolean mm10Gallery3d = false;
            try {
                //华为手机10版本的系统，使用gallery3d处理
                if (RomUtils.isHuawei()) {
                    String version = RomUtils.getRomInfo().getVersion();
                    // A ROM version such as "10.1.0" splits into "10", "1" and "0", and only the
                    // first part is compared.
                    String[] split = version.split("\\.");
                    if (split.length > 0 && TextUtils.equals(split[0], "10")) {
                        PackageInfo packageInfo = manage.getPackageInfo("com.android.gallery3d", 0);
                        mm10Gallery3d = packageInfo != null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (mm10Gallery3d) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                List<ResolveInfo> resolveInfoList = manage.queryIntentActivities(intent, 0);
                String className = null;
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    if (TextUtils.equals("com.android.gallery3d", resolveInfo.activityInfo.packageName)) {
                        className = resolveInfo.activityInfo.name;
                        break;
                    }
                }
                intent.setComponent(new ComponentName("com.android.gallery3d", className));
                intent.setPackage("com.android.gallery3d");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("video/*;image/*");
                // Each picker uses its own request code (17004 loader, 17006 gallery3d, 17001
                // Matisse), so results can be told apart.
                startActivityForResult(intent, 17006);
                isOpened = true;
            }
        }

        //以上都未打开时使用Matisse
        if (!isOpened) {
            //去掉默认勾选原图按钮，设置图库类型为图片和视频
            SelectionCreator creator = Matisse.from(EChatChatActivity.this)
                    .choose(MimeType.ofAll(), true) // 选择媒体类型
                    .theme(R.style.Matisse_EChat) // 主题
                    .capture(false) // 是否启用相机捕获
                    .countable(false) // 是否计数
                    .addFilter(new GifSizeFilter(320, 320, 5242880))//gif过滤
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 图片显示表格的大小
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 图像选择和预览活动所需的方向
                    .thumbnailScale(0.85f) // 缩放比例
                    .originalEnable(false) // 是否开启原图
                    .autoHideToolbarOnSingleTap(true) // 是否在单击时隐藏工具栏
                    .imageEngine(EChatImageUtils.getImageLoader()); // 加载引擎
            //设置文件大小限制，未配置时为5M
            long fileSize = ChatConfigStore.getSDKGlobeData().uploadFileSize;
            // 0 means no limit was configured, so the 5 MiB default is used.
            if (fileSize == 0L) {
                fileSize = 5242880L;
            }
            creator.maxFileSize(fileSize);
            final long finalFileSize = fileSize;
            creator.setOnMaxFileSizeListener(new OnMaxFileSizeListener() {
                @Override
                public void triggerLimit() {
                    // Bytes are shown as whole MiB, and the int cast truncates. For example,
                    // 5242880 shows 5, and 7864320 (7.5 MiB) shows 7.
                    ToastUtils.showShort(String.format(I18nUtils.getInstance(getBaseContext()).getString("ExceedSizeLimit"), (int) ConvertUtils.byte2MemorySize(finalFileSize, 1048576)));
                }
            });
            // Below Lollipop only one item may be picked. From Lollipop on, up to 9 images and 1
            // video.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 选择最大数量
                creator.maxSelectable(1); // 选择最大数量
            } else {
                creator.maxSelectablePerMediaType(9, 1); // 选择最大数量 图片9，视频1
            }

            creator.forResult(17001); // 请求代码
        }
    }

    //------------------------ 压 缩 图 片 部 分 ------------------------

    private void compressFiles(String... filePaths) {
        compressFiles(true, filePaths);
    }

    private void compressFiles(boolean autoSend, String... filePaths) {
        // Null or empty input returns at once, and no compress callback fires.
        if (filePaths == null || filePaths.length == 0) {
            return;
        }
        String targetPath = PathUtils.getInternalAppCachePath();
        File file = new File(targetPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        compressList(Arrays.asList(filePaths), autoSend);
    }

    private void compressUris(Uri... uris) {
        compressUris(true, uris);
    }

    private void compressUris(boolean autoSend, Uri... uris) {
        if (uris == null || uris.length == 0) {
            return;
        }
        compressList(Arrays.asList(uris), autoSend);
    }

    private <T> void compressList(List<T> paths) {
        compressList(paths, true);
    }

    private <T> void compressList(List<T> paths, final boolean autoSend) {
        String targetPath = PathUtils.getInternalAppCachePath();
        File file = new File(targetPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Luban's ignoreBy threshold is in kilobytes. With 2048 (2 MiB), files at or under that
        // size are passed through without recompression.
        Luban.with(this).load(paths).ignoreBy(2048)
                .setTargetDir(targetPath)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        dismissProgressDialog();
                        String url = file.getAbsolutePath();
                        // In map mode the result becomes cameraImageUri and is handed back through
                        // onFileChooserDismissed. Otherwise it is sent at once or queued as type
                        // 1, depending on autoSend.
                        if (isMapAvailable) {
                            cameraImageUri = findOrInsertImageUri(getApplicationContext(), url);
                            onFileChooserDismissed();
                        } else {
                            // Cleared on every outcome, success or error, so the busy flag never
                            // stays set after a compression ends.
                            isActive = false;
                            if (autoSend) {
                                sendLocalImage(url);
                            } else {
                                scheduleUpload(url, 1);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(final Uri realPath) {
                        dismissProgressDialog();
                        if (isMapAvailable) {
                            cameraImageUri = realPath;
                            onFileChooserDismissed();
                        } else {
                            isActive = false;
                            // The content query and byte copy block, so they run on the disk
                            // executor. sendLocalImage and scheduleUpload are therefore called
                            // from that thread.
                            appExecutors.diskIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    String cachedPath = getCachedPath(realPath);
                                    // A uri already copied once reuses its cached path instead of
                                    // being copied again.
                                    if (TextUtils.isEmpty(cachedPath)) {
                                        cachedPath = copyUriToCache(realPath);
                                        cachePath(realPath, cachedPath);
                                    }
                                    if (autoSend) {
                                        sendLocalImage(cachedPath);
                                    } else {
                                        scheduleUpload(cachedPath, 1);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.eTag("EChat_UI",e);
                        dismissProgressDialog();
                        if (isMapAvailable) {
                            onFileChooserDismissed();
                        }
                        // The error is reported as type 1 in both modes, after the dialog is
                        // dismissed.
                        reportUploadError(1);
                        isActive = false;
                    }
                }).launch();
    }

    /**
     * Created lazily with room for 100 entries. Entries are keyed by uri.toString(), and nothing
     * shown here removes them.
     */
    private ArrayMap<String, String> getPathCache() {
        if (urlMap == null) {
            urlMap = new ArrayMap<>(100);
        }
        return urlMap;
    }

    /**
     * 获取保存过uri对应的本地path
     */
    private String getCachedPath(Uri uri) {
        ArrayMap<String, String> map = getPathCache();
        return map.get(uri.toString());
    }

    /**
     * 缓存uri对应的本地path
     */
    private void cachePath(Uri uri, String path) {
        ArrayMap<String, String> map = getPathCache();
        map.put(uri.toString(), path);
    }

    /**
     * 将uri对应的文件保存到本地
     */
    private String copyUriToCache(Uri uri) {
        // Takes only the file name from the DATA column. The bytes themselves are read through a
        // file descriptor on the uri.
        File file;
        long t1 = System.currentTimeMillis();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) cursor.moveToFirst();

        String pathOriginal = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        File originalFile = new File(pathOriginal);

        String name = originalFile.getName();
        // Copies land in <cache>/Upload/<name>, so two sources with the same file name write to
        // the same path.
        String pathOut = PathUtils.getInternalAppCachePath() + File.separator + "Upload" + File.separator + name;
        file = new File(pathOut);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            pfd = getContentResolver().openFileDescriptor(uri, "r");
            fis = new FileInputStream(pfd.getFileDescriptor());
        } catch (FileNotFoundException e) {
        }
        FileIOUtils.writeFileFromIS(file, fis);
        return pathOut;
    }


}
