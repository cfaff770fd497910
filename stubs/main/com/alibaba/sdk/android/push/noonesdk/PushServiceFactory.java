// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry serves
// and whose push service is not rebuilt here: it hands out the push service, whose device id the app
// sends to its cloud with commitApn. No push message ever arrives.
package com.alibaba.sdk.android.push.noonesdk;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
