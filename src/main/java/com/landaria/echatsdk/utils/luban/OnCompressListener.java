package com.landaria.echatsdk.utils.luban;

import android.net.Uri;

import java.io.File;

/** Told of each compressed image: a File for paths, a Uri for content URIs. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onSuccess(Uri uri);

    void onError(Throwable e);
}
