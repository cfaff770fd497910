/*
 * Outgoing message carrying the fields sent when a chat is registered: route, department, visitor
 * event, device and browser details, and restart data. companyId is a long here, while
 * SDKGlobeData stores it as a String, so callers must convert it. getEt returns the constant "109"
 * for every instance, whatever the field values are.
 */
package com.landaria.echatsdk.model.msg.send;

import com.landaria.echatsdk.model.VisEvt;

public class RegistChatMsg extends SendMessage {

    public String mid;
    public String title;
    public String talkId;
    public String routeId;
    public String routeEntranceId;
    public String departmentId;
    public String routerId;
    public VisEvt visEvt;
    public int media;
    public String styleId;
    public String routeEntranceTheme;//路由入口主题
    public String firstEnterTitle;
    public String firstEnterUrl;
    public long companyId;
    public String echatTag;
    public String robotToHumanKey;
    public Integer changeRoute;
    public String reChatTag;
    public String eventId;
    public Object restartParam;
    public String nonce;
    public String browserName;
    public String browserVersion;
    public String osName;
    public String osVersion;
    public String screenResolution;

    @Override
    public String getEt() {
        return "109";
    }
}
