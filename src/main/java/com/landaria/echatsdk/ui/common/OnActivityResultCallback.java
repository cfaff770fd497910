package com.landaria.echatsdk.ui.common;

import android.content.Intent;

/** Hands a screen's activity results on. */
public interface OnActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
