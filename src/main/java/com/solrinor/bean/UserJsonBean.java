/*
 * Carries the account node of a reply: identity and session strings, contact details, a run of
 * show* strings and a list of security questions. Every member is a private field with a plain
 * getter and setter, and each reads null until set.
 */
package com.solrinor.bean;

import java.util.List;
import java.io.Serializable;

/**
 * userBean 节点：账号信息
 */
public class UserJsonBean implements Serializable {
    /**
     * uid and token are stored as given; this class neither checks nor refreshes them.
     */
    private String uid;
    private String token;
    private String code;
    /**
     * mail and phoneNumber may each be null or empty independently; nothing here ties one to the
     * other.
     */
    private String mail;
    private String phoneNumber;
    private String relWeixin;
    /**
     * A String like the flags below, with no fixed set of values enforced here.
     */
    private String mode;
    /**
     * The show* members are Strings, not booleans, so a caller decides visibility by comparing
     * text, and a null value must be treated as one of the cases.
     */
    private String showSecureEmail;
    private String showDisableUser;
    private String showAlarm;
    private String showSetSeason;
    private String showSetTime;
    private String showSongList;
    private String showWIFIName;
    /**
     * Null until setQuestion is called, so callers check before iterating.
     */
    private List<SecurityQuestion> question;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRelWeixin() {
        return relWeixin;
    }

    public void setRelWeixin(String relWeixin) {
        this.relWeixin = relWeixin;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getShowSecureEmail() {
        return showSecureEmail;
    }

    public void setShowSecureEmail(String showSecureEmail) {
        this.showSecureEmail = showSecureEmail;
    }

    public String getShowDisableUser() {
        return showDisableUser;
    }

    public void setShowDisableUser(String showDisableUser) {
        this.showDisableUser = showDisableUser;
    }

    public String getShowAlarm() {
        return showAlarm;
    }

    public void setShowAlarm(String showAlarm) {
        this.showAlarm = showAlarm;
    }

    public String getShowSetSeason() {
        return showSetSeason;
    }

    public void setShowSetSeason(String showSetSeason) {
        this.showSetSeason = showSetSeason;
    }

    public String getShowSetTime() {
        return showSetTime;
    }

    public void setShowSetTime(String showSetTime) {
        this.showSetTime = showSetTime;
    }

    public String getShowSongList() {
        return showSongList;
    }

    public void setShowSongList(String showSongList) {
        this.showSongList = showSongList;
    }

    public String getShowWIFIName() {
        return showWIFIName;
    }

    public void setShowWIFIName(String showWIFIName) {
        this.showWIFIName = showWIFIName;
    }

    public List<SecurityQuestion> getQuestion() {
        return question;
    }

    public void setQuestion(List<SecurityQuestion> question) {
        this.question = question;
    }
}
