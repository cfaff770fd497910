package com.landaria.echatsdk.callback;

import android.content.Context;

/** A host's own way to open a link; false leaves the SDK's. */
public interface OpenUrlLoader {
    boolean openUrl(Context context, String url);
}
