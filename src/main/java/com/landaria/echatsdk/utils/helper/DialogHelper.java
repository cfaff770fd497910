package com.landaria.echatsdk.utils.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;

/** The permission dialogs: why a permission is asked, and the way to the app's settings. */
public class DialogHelper {

    public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest, Activity activity) {
        I18nUtils i18n = I18nUtils.getInstance(activity);
        new AlertDialog.Builder(activity)
                .setMessage(i18n.getString("permissionRationale"))
                .setPositiveButton(i18n.getString("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton(i18n.getString("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static void showOpenAppSettingDialog(final Activity activity) {
        I18nUtils i18n = I18nUtils.getInstance(activity);
        new AlertDialog.Builder(activity)
                .setMessage(i18n.getString("permissionDenied"))
                .setPositiveButton(i18n.getString("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(i18n.getString("cancel"), null)
                .setCancelable(false)
                .show();
    }
}
