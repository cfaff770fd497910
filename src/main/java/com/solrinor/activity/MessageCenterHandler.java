/*
 * Main-thread handler for the message center. Codes 7, 19 and the offline id act on the UI
 * directly. The network codes share one path: it stops refreshing, dismisses the loading dialog
 * through OldApi.failed, then either shows a failure tip or parses the reply. alarmPage and
 * sysPage are the paging cursors and advance only after content arrives.
 */
package com.solrinor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.solrinor.bean.AlarmBean;
import com.solrinor.bean.NoticeBean;
import com.solrinor.bean.SolrinorJsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageCenterActivity: 7 可再按返回键退出, 19 收起提示; 100 一页报警 (第一页换掉列表, 之后接在后面),
 * 101 一页系统消息, 110 / 111 报警 / 系统消息取不到, 120 报警已删除 (从第一页重取); 列表行的
 * R.id.CAMERA_OFFLINE 提示设备离线
 */
class MessageCenterHandler extends Handler {

    static final int ALARMS = 100, NOTICES = 101, ALARMS_FAILED = 110, NOTICES_FAILED = 111, DELETED = 120;

    private final MessageCenterActivity activity;

    MessageCenterHandler(MessageCenterActivity activity) {
        // Bound to the main looper because results are posted from network callbacks and
        // background threads, and handling them touches views.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 7:
                activity.exitPending = false;
                return;
            case 19:
                activity.alertLayout.setVisibility(View.GONE);
                return;
            case R.id.CAMERA_OFFLINE:
                activity.showAlert(activity.getString(R.string.normal_dev_offline), R.drawable.error, 2000, View.GONE);
                return;
            case ALARMS:
            case ALARMS_FAILED:
            case NOTICES:
            case NOTICES_FAILED:
            case DELETED:
                break;
            default:
                return;
        }
        activity.stopRefreshing();
        // The success codes pass -1 as failWhat, so for them the call only dismisses the loading
        // dialog and returns false.
        if (OldApi.failed(activity, activity.loadingDialog, msg, msg.what == ALARMS_FAILED || msg.what == NOTICES_FAILED ? msg.what : -1)) {
            (msg.what == ALARMS_FAILED ? activity.alarmFailTip : activity.sysFailTip).setVisibility(View.VISIBLE);
            return;
        }
        if (msg.what == DELETED) {
            // Resetting to page 1 makes showAlarms replace the list rather than append to it.
            activity.alarmPage = 1;
            new Thread(activity.loadAlarmTask).start();
        } else if (msg.what == ALARMS) {
            List<AlarmBean> page = JSON.parseObject(String.valueOf(msg.obj), SolrinorJsonBean.class).getAlarmList();
            showAlarms(page == null ? new ArrayList<AlarmBean>() : page);
        } else {
            List<NoticeBean> page = JSON.parseObject(String.valueOf(msg.obj), SolrinorJsonBean.class).getNotice();
            activity.sysFailTip.setVisibility(View.GONE);
            activity.noticeList = page == null ? new ArrayList<NoticeBean>() : page;
            // A null build on page 1 clears the adapter; on later pages the rows already shown
            // stay.
            if (activity.buildSysList() != null) {
                activity.sysPage++;
            } else if (activity.sysPage == 1) {
                activity.sysListView.setAdapter(null);
            }
            activity.sysEmptyText.setVisibility(activity.sysListView.getAdapter() == null || activity.sysNoticeInfos.isEmpty() ? View.VISIBLE : View.GONE);
            activity.refreshNewMarks();
        }
    }

    private void showAlarms(List<AlarmBean> page) {
        activity.alarmFailTip.setVisibility(View.GONE);
        if (activity.alarmPage == 1) {
            activity.alarmList = page;
            if (activity.buildAlarmList() != null) {
                activity.bindAlarmList();
            } else {
                activity.alarmListView.setAdapter(null);
            }
        } else {
            activity.tmpAlarmList = page;
            activity.alarmList.addAll(page);
            activity.appendAlarmList();
        }
        // For example, a first page of 10 alarms moves alarmPage to 2, while an empty page leaves
        // it unchanged, so the same page is asked for next time.
        if (!page.isEmpty()) {
            activity.alarmPage++;
        }
        activity.alarmEmptyText.setVisibility(activity.alarmList.isEmpty() ? View.VISIBLE : View.GONE);
        // alarmPage is 2 only right after a non-empty first page, so the saved scroll position is
        // restored on a fresh list and not on appended pages.
        if (activity.alarmPage == 2 && activity.savedItemIndex > 0) {
            activity.alarmListView.setSelectionFromTop(activity.savedItemIndex, activity.savedItemTop);
        }
        activity.refreshNewMarks();
    }
}
