/*
 * Serializable holder for one chat session's state: ids for the session, company, visitor and
 * staff, routing and transfer markers, upload limits and credentials, and custom content passed in
 * by the caller. All fields are public and mutable, so any code holding the instance reads and
 * writes them directly; the getter and setter pairs only mirror six of those fields. The class has
 * no logic beyond toString, which builds a one-line dump for logging. Because it is
 * Java-serialized, adding, removing or retyping fields affects old serialized copies, which the
 * fixed serialVersionUID keeps loadable only while the fields stay compatible.
 */
package com.landaria.echatsdk.model;

import java.io.Serializable;

public class SDKGlobeData implements Serializable{

    /**
     * Fixed so that serialized instances still match after unrelated edits to the class; change it
     * only when old serialized data must be rejected.
     */
    private static final long serialVersionUID = 5035103984962388285L;
    /** 会话id **/
    public String sessionId;
    /** 企业id **/
    public String companyId;
    /** 当前访客id **/
    public String visitorId;
    /** 客服头像url **/
    public String staffHeadUrl;
    /**
     * Staff avatar path, kept next to staffHeadUrl; it starts null like most fields here.
     */
    public String staffHeadPath;
    /** 客服昵称 **/
    public String staffNickName = new String();
    /** 客服Id **/
    public int staffId;
    /**
     * Also starts empty rather than null; toString does not print this field.
     */
    public String toStaffNickName = new String();
    /**
     * Boxed Integer, so it stays null until set; unboxing it while null throws
     * NullPointerException.
     */
    public Integer userId;
    /** 访客Id **/
    public String vipId;
    /** 访客名称 **/
    public String vip;
    /**
     * Not printed by toString.
     */
    public String mid;
    /** 发言Id **/
    public String talkId;
    /** 会话类型 **/
    public String talkType;
    /** 当前对接部门Id **/
    public String departmentId;
    /** 当前随机数 **/
    public String nonce;
    /**当前是否转接的标记**/
    public String reChatTag;
    /**当前聊天状态**/
    public String nativeStatus;
    /**用于标识当前没有结束的会话ID**/
    public String lastHaveChatStatus;
    /**用于标识未查看过的会话**/
    public String lastEndChatNoView;
    /** 当前链接 **/
    public String serverUrl;
    /**上传文件最大值**/
    public long uploadFileSize;
    /**上传文件的类型**/
    public String uploadFileType;
    /**上传token**/
    public String uploadToken;
    /**上传地址**/
    public String uploadUrl;
    /**是否需要https返回**/
    public String needHttps;
    /**传递进来的自定义内容**/
    public String content;
    /**传递进来的自定义标题**/
    public String title;
    /**传递进来的自定义标题位置**/
    public int position;
    /** 路由Id **/
    public String routeId;
    /** 路由入口主题 **/
    public String routeEntranceTheme;
    /**入口链接数据**/
    public String metaData;
    /**
     * Printed last by toString; toString skips staffHeadPath, staffId, toStaffNickName, userId,
     * routeId and routeEntranceTheme.
     */
    public String myData;
    @Override
    public String toString() {
        // Null fields print as the text null, and quoted fields are wrapped in single quotes, for
        // example sessionId='abc'.
        return new StringBuffer("SDKGlobeData{")
                .append("sessionId='").append(sessionId).append('\'')
                .append(", companyId='").append(companyId).append('\'')
                .append(", visitorId='").append(visitorId).append('\'')
                .append(", staffHeadUrl='").append(staffHeadUrl).append('\'')
                .append(", staffNickName='").append(staffNickName).append('\'')
                .append(", vipId='").append(vipId).append('\'')
                .append(", vip='").append(vip).append('\'')
                .append(", mid='").append(mid).append('\'')
                .append(", talkId='").append(talkId).append('\'')
                .append(", talkType='").append(talkType).append('\'')
                .append(", departmentId='").append(departmentId).append('\'')
                .append(", nonce='").append(nonce).append('\'')
                .append(", reChatTag='").append(reChatTag).append('\'')
                .append(", nativeStatus='").append(nativeStatus).append('\'')
                .append(", lastHaveChatStatus='").append(lastHaveChatStatus).append('\'')
                .append(", lastEndChatNoView='").append(lastEndChatNoView).append('\'')
                .append(", serverUrl='").append(serverUrl).append('\'')
                .append(", uploadFileSize=").append(uploadFileSize)
                .append(", uploadFileType='").append(uploadFileType).append('\'')
                .append(", uploadToken='").append(uploadToken).append('\'')
                .append(", uploadUrl='").append(uploadUrl).append('\'')
                .append(", needHttps='").append(needHttps).append('\'')
                .append(", content='").append(content).append('\'')
                .append(", title='").append(title).append('\'')
                .append(", position=").append(position)
                .append(", metaData='").append(metaData).append('\'')
                .append(", myData='").append(myData).append('\'')
                .append('}').toString();
    }
    /**
     * Static and constant, so it returns "SDKGlobeData" without needing an instance.
     */
    public static String getDescription(){
        return "SDKGlobeData";
    }

    /**
     * The accessors below read and write the public fields directly, so they behave exactly like
     * direct field access.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getStaffHeadUrl() {
        return staffHeadUrl;
    }

    public void setStaffHeadUrl(String staffHeadUrl) {
        this.staffHeadUrl = staffHeadUrl;
    }

    public String getStaffNickName() {
        return staffNickName;
    }

    public void setStaffNickName(String staffNickName) {
        this.staffNickName = staffNickName;
    }
}
