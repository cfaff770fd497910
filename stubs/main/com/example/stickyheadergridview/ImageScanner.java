// Stand-in for the sticky-header grid sample library (com.example.stickyheadergridview): reads the
// phone's media store (images and videos, newest first) off the main thread and hands both cursors
// to the caller on the main thread.
package com.example.stickyheadergridview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

public class ImageScanner {

    public interface ScanCompleteCallBack {
        void scanComplete(Cursor images, Cursor videos);
    }

    private final ContentResolver resolver;

    public ImageScanner(Context context) {
        resolver = context.getContentResolver();
    }

    public void scanImages(final ScanCompleteCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor images = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATE_ADDED);
                final Cursor videos = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATE_ADDED);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.scanComplete(images, videos);
                    }
                });
            }
        }).start();
    }

    /** The rows of uri, or none when no media store answers. */
    private Cursor query(Uri uri, String dateColumn) {
        Cursor cursor = resolver.query(uri, null, null, null, dateColumn + " DESC");
        return cursor != null ? cursor : new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, dateColumn});
    }
}
