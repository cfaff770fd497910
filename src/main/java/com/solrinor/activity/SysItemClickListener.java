/*
 * Item click handler for the system-message list. It marks an unread notice as read in storage, on
 * the notice and on its adapter row, then refreshes the list and the unread marks. After that it
 * opens the row's url in BaseWebActivity.
 */
package com.solrinor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.solrinor.base.BaseWebActivity;
import com.solrinor.bean.SysNoticeInfo;

import java.util.Map;

/**
 * 点一条系统消息: 未读的记为已读 (存在本机), 有链接时在网页中打开
 */
class SysItemClickListener implements AdapterView.OnItemClickListener {

    private final MessageCenterActivity activity;

    SysItemClickListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
        // The same position indexes both the adapter rows and sysNoticeInfos, so the two must stay
        // in the same order.
        SysNoticeInfo notice = activity.sysNoticeInfos.get(position);
        if (!notice.isRead()) {
            activity.saveReadStatus(notice.getId());
            notice.setRead(true);
            row.put("read", true);
            activity.userInfo.setHave_UnRead_sysMessage(activity.unreadCount > 0);
            activity.sysAdapter.notifyDataSetChanged();
            activity.refreshNewMarks();
        }
        String url = (String) row.get("url");
        // An empty or missing url only marks the notice read.
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(new Intent(activity, BaseWebActivity.class).putExtra("url", url).putExtra("showShare", "0"));
        }
    }
}
