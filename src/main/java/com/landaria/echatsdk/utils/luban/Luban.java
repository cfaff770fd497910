/*
 * The Builder only collects settings, and launch does the work for each item. A Uri is answered on
 * the calling thread. Every other item gets a new thread of its own, which runs compress and posts
 * onStart and then either onSuccess or onError to the main looper. Because each item has its own
 * thread, results for several items can arrive in any order, and the listener must be set before
 * launch.
 */
package com.landaria.echatsdk.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.landaria.echatsdk.utils.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * Compresses images on a worker thread: a file larger than the ignoreBy size (KB) is written again
 * as a JPEG, scaled to at most 1280 px on its long side, into the target folder; smaller files
 * and GIFs go as they are; content URIs are handed back unchanged, at once.
 */
public class Luban {

    /**
     * The context is neither kept nor used; each call returns a fresh Builder whose floor starts
     * at 100 KB.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private List<?> items;
        private int ignoreByKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        public Builder load(List<?> items) {
            this.items = items;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            for (final Object item : items) {
                if (item instanceof Uri) {// handed back before launch returns: the chat's result handling answers a file chooser with it
                    listener.onStart();
                    listener.onSuccess((Uri) item);
                    continue;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart();
                            }
                        });
                        try {
                            // String.valueOf turns the item into a path, so either a File or a
                            // path String works here.
                            final File result = compress(new File(String.valueOf(item)));
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(result);
                                }
                            });
                        } catch (final Exception e) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(e);
                                }
                            });
                        }
                    }
                }).start();
            }
        }

        private File compress(File source) throws java.io.IOException {
            // The floor is inclusive: with 100 KB, a file of 102400 bytes is returned unchanged
            // and one of 102401 bytes is re-encoded. A missing file has length 0, so it also comes
            // back unchanged.
            if (source.length() <= ignoreByKb * 1024L || source.getName().toLowerCase().endsWith(".gif")) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass reads only the dimensions; if the file can't be decoded both stay
            // -1, the loop below never runs and the full decode then returns null.
            BitmapFactory.decodeFile(source.getPath(), options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until the long side divided by it is at most 1280: a 3000 px
            // side goes 1, 2, 4 and decodes at 750 px, well under the limit.
            while (longSide / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                throw new java.io.IOException("not an image: " + source);
            }
            // Only the last extension is dropped, so IMG_1.png becomes a millisecond count, an
            // underscore and IMG_1.jpg.
            File target = new File(targetDir, System.currentTimeMillis() + "_" + source.getName().replaceAll("\\.\\w+$", "") + ".jpg");
            ImageUtils.save(bitmap, target.getPath(), Bitmap.CompressFormat.JPEG, true);
            return target;
        }
    }
}
