/*
 * Tracks whether one system message has been read, with identity resting on id alone so that sets
 * and maps treat two records with the same id as one message.
 */
package com.solrinor.bean;

/**
 * 系统消息的阅读状态: id, 日期, 是否已读, 类型 ("1" 无标题, "0" 有标题); 同一 id 即同一消息
 */
public class SysNoticeInfo {
    public String id;
    public boolean isRead;
    private String date;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only ids through String.valueOf, so date, type and read state are ignored and
        // two notices with null ids count as equal; hashCode hashes the same text, which keeps
        // equal objects in the same bucket.
        return o instanceof SysNoticeInfo && String.valueOf(id).equals(String.valueOf(((SysNoticeInfo) o).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
