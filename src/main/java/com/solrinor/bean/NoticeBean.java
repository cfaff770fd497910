/*
 * Holds one notice with id, ids, type, title, abs, content, date and url, all strings stored as
 * given, with no parsing.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 系统公告
 */
public class NoticeBean implements Serializable {
    private String id;
    /**
     * id and ids are separate fields; setting one never changes the other.
     */
    private String ids;
    private String type;
    private String title;
    private String abs;
    private String content;
    /**
     * The date stays a string, so sorting notices by time depends on its text format.
     */
    private String date;
    /**
     * The url is neither checked nor parsed here and may be null or empty.
     */
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbs() {
        return abs;
    }

    public void setAbs(String abs) {
        this.abs = abs;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
