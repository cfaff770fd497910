// Stand-in for the Alibaba Cloud push service (see PushServiceFactory): this device's id on the push
// service, made once per run.
package com.alibaba.sdk.android.push.noonesdk;

import java.util.UUID;

public class CloudPushService {
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");

    public String getDeviceId() {
        return deviceId;
    }
}
