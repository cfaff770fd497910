/*
 * Broadcast receiver tied to one Activity that must implement DownloadManagerCallback. When it
 * receives the video download action, it reads the video URL and file name from the intent extras
 * and shows a list dialog. Picking item 1 requests the storage permission group. Once permission
 * is granted, it queues a DownloadManager request that saves into the public DCIM folder and
 * passes the returned download id to the activity's callback. If permission is denied, it offers
 * the app settings dialog instead.
 */
package com.landaria.echatsdk.receiver;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.landaria.echatsdk.ui.base.ListFragmentDialog;
import com.landaria.echatsdk.ui.common.DownloadManagerCallback;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.privacy.I18nUtils;

import java.lang.ref.WeakReference;

public class DownloadVideoReceiver extends BroadcastReceiver {

    /**
     * Log tag used when a broadcast arrives after the activity is gone.
     */
    private static final String TAG = "EChat_DownloadSYS";

    /**
     * Held weakly so the receiver does not keep the activity alive; every later lookup may
     * therefore return null.
     */
    private WeakReference<Activity> activityRef = null;

    /**
     * instanceof is false for null too, so both a null activity and one without the callback are
     * rejected here. That check is what makes the cast in getDownloadCallback valid.
     */
    public DownloadVideoReceiver(Activity activity) {
        if (!(activity instanceof DownloadManagerCallback)) {
            throw new UnsupportedOperationException("must implements DownloadManagerCallback");
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns null once the activity has been garbage collected.
     */
    private Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    private Activity getCurrentActivity() {
        return getActivity();
    }


    /**
     * Cannot throw ClassCastException because of the constructor check, but returns null once the
     * activity is collected.
     */
    public DownloadManagerCallback getDownloadCallback() {
        return (DownloadManagerCallback) getActivity();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Other actions are ignored. The activity must also be a FragmentActivity, because of the
        // cast below and the support fragment manager the dialog uses.
        if ("com.echat.chat.action.DOWNLOAD_VIDEO".equals(action)) {
            if (getActivity() != null) {
                String videoUrl = bundle.getString("extra_video_url");
                String fileName = bundle.getString("extra_video_file_name");
                showDownloadDialog((FragmentActivity) getActivity(), videoUrl, fileName);
            } else {
                LogUtils.eTag(TAG, "Activity is null.");
            }
        }
    }

    private void showDownloadDialog(final FragmentActivity activity, final String videoUrl, final String fileName) {
        ListFragmentDialog.OnItemClickListener onItemClickListener = new ListFragmentDialog.OnItemClickListener() {
            @Override
            public void onClick(int selectedIndex) {
                // Only index 1 does anything; any other selection just lets the dialog close
                // without action.
                switch (selectedIndex) {
                    // download item
                    case 1:
                        // The rationale and denial dialogs use the weakly held activity, while the
                        // toast uses the activity captured when the dialog was shown.
                        PermissionUtils.permission("android.permission-group.STORAGE").rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                DialogHelper.showRationaleDialog(shouldRequest, getActivity());
                            }
                        }).callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                //提示文件正在下载中
                                ToastUtils.showShort(I18nUtils.getInstance(activity).getString("downloading"));
                                // Queues the download only after permission is granted, so the
                                // DCIM destination is written with storage access.
                                enqueueDownload(videoUrl, fileName);
                            }

                            @Override
                            public void onDenied() {
                                DialogHelper.showOpenAppSettingDialog(getActivity());
                            }
                        }).request();
                        break;
                }
            }
        };
        ListFragmentDialog listFragmentDialog = new ListFragmentDialog(onItemClickListener);
        listFragmentDialog.show(activity.getSupportFragmentManager(), "");
    }

    private void enqueueDownload(String videoUrl, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));

        request.allowScanningByMediaScanner();
        // 通知在下载中和完成后可见
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 标记为可以被扫描
        request.allowScanningByMediaScanner();
        // setAllowedOverMetered exists only from API 16 (Jelly Bean), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(true);
        }
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        // 允许下载的网路类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //设置通知标题
        request.setTitle("下载：" + fileName);

        // Saves as DCIM/fileName in shared external storage; the same name also appears in the
        // notification title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, fileName);
        // 标记为可以被扫描
        request.allowScanningByMediaScanner();

        // The system DownloadManager runs the transfer outside this receiver, so it continues
        // after the dialog closes.
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        // The id from enqueue is the only handle for later querying or cancelling this download,
        // so it is passed back to the activity.
        getDownloadCallback().onDownloadEnqueued(downloadId);
    }
}
