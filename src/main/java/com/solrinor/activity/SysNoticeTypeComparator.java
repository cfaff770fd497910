/*
 * Orders system notices by their type string with String.compareTo, so type "0" sorts before "1"
 * because its character is smaller.
 */
package com.solrinor.activity;

import com.solrinor.bean.SysNoticeInfo;

import java.util.Comparator;

/**
 * 有标题的系统消息 (类型 "0") 排在无标题的 ("1") 前面
 */
class SysNoticeTypeComparator implements Comparator<SysNoticeInfo> {

    SysNoticeTypeComparator(MessageCenterActivity activity) {
    }

    @Override
    public int compare(SysNoticeInfo a, SysNoticeInfo b) {
        return a.getType().compareTo(b.getType());
    }
}
