/*
 * Plain fields filled from the mt 600 reply. fileUploadInfos lists the upload services, each told
 * apart by uploadServiceType.
 */
package com.landaria.echatsdk.model.msg.receive;

import java.util.List;

/** mt 600: the handshake reply with the visitor's ids and the upload services. */
public class HandshakedMsg {
    public long companyId;
    public String visitorId;
    public String sessionId;
    public String encryptVID;
    public String apiServerDomain;
    public long uploadFileSize;
    public String uploadFileType;
    public int visitorType;
    public List<FileUploadInfoBean> fileUploadInfos;
    public String localPushRule;
    public String sdkHtmlVersion;
    public int sdkHtmlForceUpdate;
    public long sdkHtmlUpdateInterval;

    /**
     * One upload service, with its plain and HTTPS upload URLs and its fileUploadParam.
     */
    public static class FileUploadInfoBean {
        public int uploadServiceType;
        public String fileUploadUrl;
        public String fileUploadHttpsUrl;
        public String fileUploadParam;
    }
}
