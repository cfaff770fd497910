/*
 * Loads thumbnails of local files into an LRU memory cache keyed by path, decoding on one
 * background thread and delivering results through a Handler bound to the calling thread. Images
 * use a fixed downscale. Paths containing ".mp4" instead get a 96x96 video-frame thumbnail, saved
 * beside the video as a PNG so that later loads can read it from disk. A cache hit is returned
 * directly without a callback; a miss returns null, and the bitmap then arrives through the
 * callback and the cache.
 */
package com.solrinor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader {
    private final String TAG = NativeImageLoader.class.getSimpleName();

    private static NativeImageLoader mInstance = new NativeImageLoader();
    private LruCache<String, Bitmap> mMemoryCache;
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);//线程池

    private NativeImageLoader() {

        // 获取应用程序最大可用内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // As in NativeDeviceImageLoader, the cache holds up to a sixteenth of the maximum heap,
        // measured in kilobytes.
        int cacheSize = maxMemory / 16;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }
    public static NativeImageLoader getInstance() {
        return mInstance;
    }


    /**
     * The context is not passed on and no target size is given, so decodes use only the fixed
     * sample size.
     */
    public Bitmap loadNativeImage(final String path, final NativeImageCallBack nativeImageCallBack, Context context) {
        return loadNativeImage(path, null, nativeImageCallBack);
    }

    private Bitmap loadNativeImage(final String path, final Point mPoint, final NativeImageCallBack nativeImageCallBack) {
        Bitmap bitmap = getBitmapFromMemCache(path);// 先从内存缓存中获取
        // Handler() binds to the calling thread's Looper, so calls must come from a Looper thread,
        // which is also where the callback runs.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                nativeImageCallBack.onImageLoader((Bitmap) msg.obj, path);
            }
        };

        if (bitmap == null) {// 缓存中没有时在后台加载

            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Video work runs on a fresh thread rather than in the pool, so it does not
                    // delay queued image decodes, and several videos can be processed at once.
                    if (path.contains(".mp4")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Every ".mp4" in the path is replaced, so /a/clip.mp4 maps to
                                // /a/cliptemp.png.
                                String tempPath = path.replace(".mp4", "temp.png");
                                Bitmap bitmap1 = BitmapFactory.decodeFile(tempPath);

                                // A missing or unreadable PNG triggers thumbnail extraction, and
                                // the result is saved so the next load can decode the PNG instead.
                                if (bitmap1 == null) {
                                    bitmap1 = getVideoThumbnail(path);
                                    saveTempImage(tempPath, bitmap1);
                                }
                                Message message = handler.obtainMessage();
                                message.obj = bitmap1;
                                handler.sendMessage(message);
                                // The message is sent before caching, so the callback may run
                                // before the bitmap is in the cache; a null bitmap is reported but
                                // never cached.
                                addBitmapToMemoryCache(path, bitmap1);
                            }
                        }).start();
                    } else {

                        int targetW = 0;
                        int targetH = 0;
                        if (mPoint != null) {
                            targetW = mPoint.x;
                            targetH = mPoint.y;
                        }

                        Bitmap bitmap1 = decodeThumbBitmapForFile(path, targetW, targetH);

                        Message message = handler.obtainMessage();
                        message.obj = bitmap1;
                        handler.sendMessage(message);
                        addBitmapToMemoryCache(path, bitmap1);
                    }
                }
            });
        }
        return bitmap;
    }

    private Bitmap getVideoThumbnail(String path) {
        Bitmap bitmap = null;
        //获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MICRO_KIND);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        String tempPath = path.replace(".mp4", "temp.png");
        return bitmap;
    }

    private void saveTempImage(final String path, Bitmap bitmap) {
        OutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            // createNewFile returns false when the file already exists, so an existing PNG is
            // never overwritten. With a null bitmap the file is still created but stays empty.
            if (file.createNewFile()){
                fileOutputStream = new FileOutputStream(file);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 75, fileOutputStream);
                }
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, e);
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable t) {

                }
            }
        }
    }

    /**
     * 添加一条新图片到缓存中
     */
    private void  addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // First write wins: an existing entry is kept, and null bitmaps are never stored.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);//以key和value的形式保存到map中
            }
        }
    }

    /**
     * 在缓存中获取一个bitmap
     */
    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
    private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds pass only fills in the size. The sample size is then fixed at 10, which the
        // decoder rounds down to 8, so 4000x3000 decodes to 500x375.
        options.inSampleSize = 10;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;

    }

    public Bitmap loadNativeImage1(final String path) {
        Bitmap bitmap = getBitmapFromMemCache(path);// 先从内存缓存中获取
        if (bitmap == null) {// 缓存中没有时在后台从文件解码

            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    Bitmap bitmap1 = BitmapFactory.decodeFile(path , options);
                    addBitmapToMemoryCache(path, bitmap1);
                }
            });
            // Re-reading right after queueing finds the bitmap only if the task has already
            // finished; otherwise null is returned and a later call with the same path hits the
            // cache.
            bitmap = getBitmapFromMemCache(path);
        }
        return bitmap;
    }

    public Bitmap loadNativeImage(final String path) {
        Bitmap bitmap = getBitmapFromMemCache(path);// 先从内存缓存中获取
        if (bitmap == null) {// 缓存中没有时在后台从文件解码

            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap1 = decodeThumbBitmapForFile(path, 0, 0);
                    addBitmapToMemoryCache(path, bitmap1);
                }
            });
            bitmap = getBitmapFromMemCache(path);
        }
        return bitmap;
    }

    public interface NativeImageCallBack {

        void onImageLoader(Bitmap bitmap, String path);
    }
}
