/*
 * Handler that turns a device angle in degrees, sent as arg1 of message 888, into a requested
 * screen orientation for the activity it holds. Every message, matched or not, is then passed to
 * the default handling.
 */
package com.solrinor.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.solrinor.log.Log;

public class ChangeOrientationHandler extends Handler {
    private String TAG = ChangeOrientationHandler.class.getSimpleName();

    private Activity activity;

    public ChangeOrientationHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 888) {
            int orientation = msg.arg1;
            Log.e(TAG, "orientation->" + orientation);
            // Ranges are open: 90 gives reverse landscape, 180 reverse portrait, 270 landscape and
            // 10 portrait, while exact boundaries 0, 45, 135, 225 and 315, and values outside 1 to
            // 359, leave the orientation unchanged.
            if (orientation > 45 && orientation < 135) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (orientation > 135 && orientation < 225) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (orientation > 225 && orientation < 315) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        super.handleMessage(msg);
    }



}
