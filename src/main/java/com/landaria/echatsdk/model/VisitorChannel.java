/*
 * Builds Bayeux channel paths by joining fixed prefixes with the ids. For example, companyId 7 and
 * visitorId "v1" give /visitor/chat/7/v1.
 */
package com.landaria.echatsdk.model;

/** The Bayeux channels a visitor subscribes to. */
public class VisitorChannel {
    public static String getVisitorChatChannel(long companyId, String visitorId) {
        return "/visitor/chat/" + companyId + "/" + visitorId;
    }

    /**
     * A null id is joined as the text "null", so a null sessionId gives a path ending in /null.
     */
    public static String getVisitorSessionChannel(long companyId, String visitorId, String sessionId) {
        return "/visitor/session/" + companyId + "/" + visitorId + "/" + sessionId;
    }

    public static String getVisitorChatCompanyChannel(long companyId) {
        return "/visitor/company/" + companyId;
    }

    public static String getDepartmentChannel(long companyId, String departmentId) {
        return "/department/" + companyId + "/" + departmentId;
    }
}
