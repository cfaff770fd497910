package com.solrinor.activity;

import java.util.Comparator;
import java.util.Map;

/**
 * 系统消息的行: 未读 ("read" 为 false) 的排在前面, 与 SysNoticeReadComparator 同序
 */
class SysMessageReadComparator implements Comparator<Map<String, Object>> {

    SysMessageReadComparator(MessageCenterActivity activity) {
    }

    @Override
    public int compare(Map<String, Object> a, Map<String, Object> b) {
        return Boolean.compare((Boolean) a.get("read"), (Boolean) b.get("read"));
    }
}
