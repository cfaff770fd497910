/*
 * Orders system notices by their read flag: Boolean.compare puts false before true, so an unread
 * notice sorts ahead of a read one.
 */
package com.solrinor.activity;

import com.solrinor.bean.SysNoticeInfo;

import java.util.Comparator;

/**
 * 未读的系统消息排在已读的前面
 */
class SysNoticeReadComparator implements Comparator<SysNoticeInfo> {

    SysNoticeReadComparator(MessageCenterActivity activity) {
    }

    @Override
    public int compare(SysNoticeInfo a, SysNoticeInfo b) {
        return Boolean.compare(a.isRead(), b.isRead());
    }
}
