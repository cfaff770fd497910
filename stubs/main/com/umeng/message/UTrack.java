// Stand-in for the Umeng push SDK (com.umeng.message): logs each pushed message that is opened,
// instead of reporting it to the push service.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage message) {
        Log.i("UTrack", "message " + message.msg_id + " opened");
    }
}
