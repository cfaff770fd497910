/*
 * A builder made by permission(names) and given a callback(...), then run with request(). The
 * names are expanded in the constructor, so each group becomes its member permissions. request()
 * only reads the current grant state through ContextCompat.checkSelfPermission and shows no system
 * prompt. isGranted does the same check statically.
 */
package com.landaria.echatsdk.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks runtime permissions, named one by one or by group ("android.permission-group.STORAGE"...).
 * request() answers onGranted when all are granted and onDenied otherwise; asking the user is left
 * to the system settings (DialogHelper.showOpenAppSettingDialog).
 */
public class PermissionUtils {
    /**
     * Holds the expanded permission names in the order given. Duplicates are kept, and they only
     * repeat the check.
     */
    private final List<String> permissions = new ArrayList<>();
    private SimpleCallback callback;

    /** Asks whether to go on with a request after the rationale was shown. */
    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private PermissionUtils(String... names) {
        for (String name : names) {
            permissions.addAll(expand(name));
        }
    }

    /**
     * Each known group name maps to a fixed list, for example the LOCATION group to fine and
     * coarse location. Any other string is treated as a single permission name.
     */
    private static List<String> expand(String name) {
        switch (name) {
            case "android.permission-group.STORAGE":
                return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            case "android.permission-group.CAMERA":
                return Arrays.asList(Manifest.permission.CAMERA);
            case "android.permission-group.MICROPHONE":
                return Arrays.asList(Manifest.permission.RECORD_AUDIO);
            case "android.permission-group.PHONE":
                return Arrays.asList(Manifest.permission.READ_PHONE_STATE);
            case "android.permission-group.LOCATION":
                return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            default:
                return Arrays.asList(name);
        }
    }

    public static PermissionUtils permission(String... names) {
        return new PermissionUtils(names);
    }

    /**
     * Every expanded permission must be granted, and the first one that is not returns false. With
     * no names at all the answer is true.
     */
    public static boolean isGranted(String... names) {
        for (String name : names) {
            for (String permission : expand(name)) {
                if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        return this;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        // Without a callback, nothing is checked or reported.
        if (callback == null) {
            return;
        }
        // Exactly one callback fires, synchronously on the caller's thread. An empty permission
        // list counts as granted, so onGranted fires.
        if (isGranted(permissions.toArray(new String[0]))) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
