package com.landaria.echatsdk.callback;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;

/** A host's own gallery and camera; false leaves the SDK's. */
public interface MeidaLoader {
    boolean openGallery(Activity activity, int requestCode);

    boolean openCamera(Activity activity, int requestCode);

    List<Map<String, String>> handleMediaResult(Activity activity, int requestCode, int resultCode, Intent data);
}
