/*
 * Main-thread handler for the device list. UI codes act directly. VIDEO_DAYS parses the playback
 * days and opens the time dialog for selectedIndex. DEVICES merges a page into deviceList,
 * advances pageIndex after a non-empty page, stores the list on UserInfoBean and redraws through
 * show.
 */
package com.solrinor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceListActivity: 0 显示手上的设备列表 (没有设备时为添加设备页), 7 可再按返回键退出, 19 收起提示,
 * AUTO_REFRESH 从第一页重取, BACKVIDEOlIST_DATAERROR 没有可选的录像日期; 100 一页设备 (第一页换掉列表,
 * 之后接在后面), 101 选中设备有录像的日期 (接着选时间), 110 / 111 取不到
 */
class MessageHandler extends Handler {

    static final int DEVICES = 100, VIDEO_DAYS = 101, DEVICES_FAILED = 110, VIDEO_DAYS_FAILED = 111;

    private final DeviceListActivity activity;

    MessageHandler(DeviceListActivity activity) {
        // Uses the main looper so that network callbacks can post here while views are only
        // touched on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                show();
                return;
            case 7:
                DeviceListActivity.exitPressed = false;
                return;
            case 19:
                activity.alertLayout.setVisibility(View.GONE);
                return;
            case R.id.AUTO_REFRESH:
                activity.onHeaderRefresh(activity.pullRefreshView);
                return;
            case R.id.BACKVIDEOlIST_DATAERROR:
                Toast.makeText(activity, R.string.dev_list_no_video, Toast.LENGTH_SHORT).show();
                return;
            case VIDEO_DAYS:
            case VIDEO_DAYS_FAILED:
                // The loading dialog is dismissed either way; on VIDEO_DAYS_FAILED the toast shows
                // the reason and no dialog opens.
                if (!OldApi.failed(activity, DeviceListActivity.loadingDialog, msg, VIDEO_DAYS_FAILED)) {
                    activity.timeData = JSON.parseObject(String.valueOf(msg.obj), SolrinorJsonBean.class).getPlayBack().getVideoDaylist();
                    activity.showTimeSelectDialog(activity.selectedIndex);
                }
                return;
            case DEVICES:
            case DEVICES_FAILED:
                break;
            default:
                return;
        }
        // Cleared for both outcomes, together with the progress and pull-refresh indicators, so a
        // failed fetch does not leave the list stuck loading.
        activity.loading = false;
        if (activity.refreshProgress != null) {
            activity.refreshProgress.setVisibility(View.GONE);
        }
        if (activity.pullRefreshView != null) {
            activity.pullRefreshView.onHeaderRefreshComplete();
            activity.pullRefreshView.onFooterRefreshComplete();
        }
        if (OldApi.failed(activity, DeviceListActivity.loadingDialog, msg, DEVICES_FAILED)) {
            return;
        }
        List<DeviceInfoBean> page = JSON.parseObject(String.valueOf(msg.obj), SolrinorJsonBean.class).getResult();
        if (page == null) {
            page = new ArrayList<DeviceInfoBean>();
        }
        // For example, page 1 with 10 devices replaces the list and moves pageIndex to 2. Page 2
        // with 3 devices appends them (13 in total) and moves it to 3. An empty page keeps it at
        // 3.
        if (activity.pageIndex == 1 || activity.deviceList == null) {
            activity.deviceList = page;
        } else {
            activity.deviceList.addAll(page);
        }
        if (!page.isEmpty()) {
            activity.pageIndex++;
        }
        // Stored on the UserInfoBean singleton after every successful merge.
        UserInfoBean.getInstance().setDeviceInfoBeanList(activity.deviceList);
        show();
    }

    private void show() {
        if (activity.deviceList == null || activity.deviceList.isEmpty()) {
            activity.showAddDeviceView();
            return;
        }
        activity.showListView();
        activity.loadDeviceList();
        activity.setupListView();
        if (activity.getSavedListMode() == 2) {
            activity.switchToThumbnails();
        }
        // Restores the saved scroll position after every redraw, including after appended pages.
        DeviceListActivity.listView.setSelectionFromTop(activity.savedItemIndex, activity.savedItemTop);
    }
}
