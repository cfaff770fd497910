/*
 * Mirrors one server reply: status and message strings at the top level, then typed nodes and
 * lists for each kind of payload, so one class serves every endpoint and each reply fills only the
 * members it carries. Every member starts null and stays null unless its setter is called, so
 * callers check the node they expect before reading it. Info and Date_time_Entity are nested here
 * because only this reply type refers to them.
 */
package com.solrinor.bean;

import java.util.List;
import java.io.Serializable;

/**
 * 服务器返回数据（业务 biz 解密后的 JSON）
 */
public class SolrinorJsonBean implements Serializable {
    /**
     * Kept as a String, so success checks compare text rather than numbers.
     */
    private String status;
    /**
     * Stored exactly as given; this class does no decoding of its own.
     */
    private String biz;
    /**
     * Stored beside biz; nothing in this class reads or checks it.
     */
    private String sk;
    private String errorMsg;
    /**
     * alarmStatus, showIndex and showGateway are Strings rather than booleans, so their meaning
     * depends on the exact text a caller tests for, and null must be handled as its own case.
     */
    private String alarmStatus;
    private String showIndex;
    private String showGateway;
    /**
     * The device list of the reply, held under the name result although its entries are
     * DeviceInfoBean.
     */
    private List<DeviceInfoBean> result;
    private List<AlarmBean> alarmList;
    private List<NoticeBean> notice;
    private List<BindUserInfoBean> userList;
    private List<TerminalInfoBean> terminal;
    /**
     * The members from here on, apart from albumList, hold one object each rather than a list.
     */
    private ServerInfoBean serverBean;
    private UserJsonBean userBean;
    private VersionBean version;
    private VerifyJsonBean verify;
    private Info info;
    /**
     * Typed as Date_time_Entity, whose single field carries all the dates in one string.
     */
    private Date_time_Entity playBack;
    private List<AlbumListBean> albumList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBiz() {
        return biz;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(String alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public String getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(String showIndex) {
        this.showIndex = showIndex;
    }

    public String getShowGateway() {
        return showGateway;
    }

    public void setShowGateway(String showGateway) {
        this.showGateway = showGateway;
    }

    public List<DeviceInfoBean> getResult() {
        return result;
    }

    public void setResult(List<DeviceInfoBean> result) {
        this.result = result;
    }

    public List<AlarmBean> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(List<AlarmBean> alarmList) {
        this.alarmList = alarmList;
    }

    public List<NoticeBean> getNotice() {
        return notice;
    }

    public void setNotice(List<NoticeBean> notice) {
        this.notice = notice;
    }

    public List<BindUserInfoBean> getUserList() {
        return userList;
    }

    public void setUserList(List<BindUserInfoBean> userList) {
        this.userList = userList;
    }

    public List<TerminalInfoBean> getTerminal() {
        return terminal;
    }

    public void setTerminal(List<TerminalInfoBean> terminal) {
        this.terminal = terminal;
    }

    public ServerInfoBean getServerBean() {
        return serverBean;
    }

    public void setServerBean(ServerInfoBean serverBean) {
        this.serverBean = serverBean;
    }

    public UserJsonBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserJsonBean userBean) {
        this.userBean = userBean;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public VerifyJsonBean getVerify() {
        return verify;
    }

    public void setVerify(VerifyJsonBean verify) {
        this.verify = verify;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public Date_time_Entity getPlayBack() {
        return playBack;
    }

    public void setPlayBack(Date_time_Entity playBack) {
        this.playBack = playBack;
    }

    public List<AlbumListBean> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<AlbumListBean> albumList) {
        this.albumList = albumList;
    }

    /**
     * info 节点
     */
    public static class Info implements Serializable {
        /**
         * Both members are plain strings with no parsing or validation.
         */
        private String code;
        private String initUser;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getInitUser() {
            return initUser;
        }

        public void setInitUser(String initUser) {
            this.initUser = initUser;
        }
    }

    /**
     * 回放：有录像的日期
     */
    public static class Date_time_Entity implements Serializable {
        /**
         * One string for all dates; splitting it into single days is left to the caller.
         */
        private String videoDaylist;

        public String getVideoDaylist() {
            return videoDaylist;
        }

        public void setVideoDaylist(String videoDaylist) {
            this.videoDaylist = videoDaylist;
        }
    }
}
