package com.landaria.echatsdk.ui.common;

/** Told the id of a download given to the system's DownloadManager. */
public interface DownloadManagerCallback {
    void onDownloadEnqueued(long downloadId);
}
