/*
 * Callback base for file downloads: subclasses must handle progress, completion and failure, while
 * start and cancel default to doing nothing.
 */
package com.solrinor.net.okhttp.response;

import java.io.File;

public abstract class DownloadResponseHandler {
    /**
     * 开始下载
     */
    public void onStart(long total) {

    }

    /**
     * 下载进度通知
     */
    public abstract void onProgress(long progress, long total);

    /**
     * 下载完成
     */
    public abstract void onFinish(File file);

    /**
     * 下载失败
     */
    public abstract void onFailure(String failMsg);

    /**
     * 用户取消了下载
     */
    public void onCancel() {

    }
}
