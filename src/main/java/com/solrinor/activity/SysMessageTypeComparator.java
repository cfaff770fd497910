/*
 * Sorts rows whose title is not exactly "" first; for titles "A" and "" the result is -1, and a
 * missing title counts as titled.
 */
package com.solrinor.activity;

import java.util.Comparator;
import java.util.Map;

/**
 * 系统消息的行: 有标题的排在无标题的前面, 与 SysNoticeTypeComparator 同序
 */
class SysMessageTypeComparator implements Comparator<Map<String, Object>> {

    SysMessageTypeComparator(MessageCenterActivity activity) {
    }

    @Override
    public int compare(Map<String, Object> a, Map<String, Object> b) {
        return Boolean.compare("".equals(a.get("title")), "".equals(b.get("title")));
    }
}
