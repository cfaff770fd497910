package com.landaria.echatsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the SDK's new_msg_received broadcasts and hands each kind on: a call to the page
 * (extra_message with its group extra_message_type), an SDK event (extra_sdk_name /
 * extra_sdk_messge) or a native command (extra_sdk_native_name / extra_sdk_native_message).
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("extra_message")) {
            handleJsFunction(intent.getStringExtra("extra_message"), intent.getStringExtra("extra_message_type"));
        }
        if (intent.hasExtra("extra_sdk_name")) {
            handleSdkMessage(intent.getStringExtra("extra_sdk_name"), intent.getStringExtra("extra_sdk_messge"));
        }
        if (intent.hasExtra("extra_sdk_native_name")) {
            handleNativeCall(intent.getStringExtra("extra_sdk_native_name"), intent.getStringExtra("extra_sdk_native_message"));
        }
    }

    protected abstract void handleJsFunction(String functionName, String functionParameter);

    protected abstract void handleSdkMessage(String name, String value);

    protected abstract void handleNativeCall(String action, String actionParam);
}
