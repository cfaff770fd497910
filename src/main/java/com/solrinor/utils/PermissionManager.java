/*
 * Checks a single runtime permission and, when it is missing on Android 6.0 or later, starts the
 * system request dialog from the given context, which must be an Activity.
 */
package com.solrinor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionManager {

    /**
     * 检查权限的方法, 未授权时发起申请
     */
    public static boolean checkPermission(Context context, String permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] permissions = new String[]{
                    permission
            };

            for (String str : permissions){
                if (ContextCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED){
                    // The answer arrives asynchronously in the Activity's
                    // onRequestPermissionsResult with request code 200. False here only means not
                    // yet granted.
                    ActivityCompat.requestPermissions((Activity) context,permissions,200);
                    return false;
                }
            }
        }

        // Below 6.0 permissions are granted at install, so true is returned without checking.
        return true;
    }


}
