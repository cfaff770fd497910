// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves: the app's service
// that receives pushed messages. PushAgent starts it (declared in the manifest with the action
// ACTION_RECEIVE) with the message JSON in the extra "body"; each start is handed to onMessage on
// the service's worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.umeng.message.RECEIVE";

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    protected void onMessage(Context context, Intent intent) {
    }
}
