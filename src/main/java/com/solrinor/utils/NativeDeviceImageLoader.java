/*
 * Loads JPEG images from a configured directory into an in-memory LRU cache keyed by file path,
 * decoding on a single background thread. The callback variant reports results through a Handler
 * on the calling thread. A cache hit returns at once; a miss returns null, and the bitmap arrives
 * later through the callback or sits in the cache for the next call. Helpers can also fetch an
 * image by URL into that directory, skipping the download when a given MD5 matches the local file.
 */
package com.solrinor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *<p>主要用于加载本地设备图片的工具类</p>
 */
public class NativeDeviceImageLoader {

    private String TAG = NativeDeviceImageLoader.class.getSimpleName();

    /**
     * Eager singleton; setInstance replaces it, and getInstance returns whatever was set last.
     */
    private static NativeDeviceImageLoader mInstance = new NativeDeviceImageLoader();
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Each pool has one thread, so queued decodes run one at a time in submission order.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);//线程池
    private ExecutorService mImageNewThreadPool = Executors.newFixedThreadPool(1);//线程池

    private NativeDeviceImageLoader() {

        // 获取应用程序最大可用内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Sizes are counted in kilobytes: with a 256 MB heap, maxMemory is 262144 KB and the cache
        // holds up to 16384 KB of bitmaps, each weighed as rowBytes times height over 1024.
        int cacheSize = maxMemory / 16;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }
    public static NativeDeviceImageLoader getInstance() {
        return mInstance;
    }

    public static void setInstance(NativeDeviceImageLoader instance) {
        mInstance = instance;
    }

    public synchronized Bitmap loadNativeImage( String nativeImageId, String url, final NativeImageCallBack nativeImageCallBack) {
        return  loadNativeImage(nativeImageId, url, null, nativeImageCallBack);
    }

    public Bitmap loadNativeImage(  String nativeImageId, String url, Point mPoint, final NativeImageCallBack nativeImageCallBack) {
        final String path = ConfigInfo.IMGPATH+nativeImageId + ".jpg";
        final Bitmap bitmap = getBitmapFromMemCache(path);// 先从内存缓存中获取
        if (url.split("\\?").length == 2) {
            final String md5 = url.split("\\?")[1].replace("md5=", "");
        }
        // The no-argument Handler binds to the calling thread's Looper, so callers need a Looper
        // thread, and the callback runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                nativeImageCallBack.onImageLoader((Bitmap) msg.obj, path);
            }
        };

        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // When external storage is not mounted, nothing is decoded and the callback never
                // fires.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // On a cache hit the callback is not invoked; the caller already holds the
                    // bitmap from the return value.
                    if (bitmap == null) {// 缓存中没有时从文件解码
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // Sample size 4 shrinks each side by four, so 2000x1600 decodes to
                        // 500x400. A missing or unreadable file decodes to null, which is still
                        // sent to the callback but is never cached.
                        options.inSampleSize = 4;
                        Bitmap bitmap1 = BitmapFactory.decodeFile(path, options);
                        Message message = handler.obtainMessage();
                        message.obj = bitmap1;
                        handler.sendMessage(message);
                        addBitmapToMemoryCache(path, bitmap1);
                    }

                    mImageNewThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
        return  bitmap;
    }

    private File getImageFile(String path) {
        String file = ConfigInfo.IMGPATH + path;
        File img = new File(file);
        return img;
    }

    /**
     * Returns null when the URL is malformed, the connection fails or the data is not a decodable
     * image, since every exception is caught.
     */
    private Bitmap toLoadNetPicture(String url) {
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(url);
            URLConnection conn = imgUrl.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 比较md5值，有更新的时候下载下来，覆盖原来的图片
     */
    private boolean downloadNewImage(String url, String path, String md5) {
        // Skips the download and returns false only when both hashes are non-empty and equal.
        // Otherwise it downloads and returns true, even if downloadImage failed, since that method
        // catches its own errors. An IOException while hashing gives false.
        File imgFile = getImageFile(path);
        try {
            String md5Value = MD5Util.getFileMD5String(imgFile);
            if (!md5Value.equals("") && !md5.equals("")) {
                if (md5.equals(md5Value)) {
                    return false;
                }
            }
            try {
                downloadImage(url, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void downloadImage( String url, String path) {
        InputStream is = null;
        OutputStream output = null;
        try {
            URL imgUrl = new URL(url);
            URLConnection conn = imgUrl.openConnection();
            conn.connect();
            is = conn.getInputStream();
            int byteCount;
            byte[] buffer = new byte[1024];
            // Creates the image directory on demand; an existing file with the same name is
            // overwritten.
            File dir = new File(ConfigInfo.IMGPATH);
            if (!(dir.exists())) {
                dir.mkdirs();
            }
            output = new FileOutputStream(dir.getPath() + File.separator + path);
            while ((byteCount = is.read(buffer)) != -1) {
                output.write(buffer, 0, byteCount);
            }
            output.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加一条新图片到缓存中
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // First write wins: an existing entry for the key is kept and null is never stored.
        // addLastBitmapToMemoryCache below replaces instead.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);//以key和value的形式保存到map中
            }
        }
    }

    public void addLastBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null) {
            mMemoryCache.put(key, bitmap);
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
        // The first pass only reads the image size into options. The sample size is then fixed at
        // 10, which the decoder rounds down to the power of two 8, so 4000x3000 gives 500x375.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 10;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;

    }

    public Bitmap loadNativeImage1( final String path) {
        Bitmap bitmap = getBitmapFromMemCache(path);// 先从内存缓存中获取
        if (bitmap == null) {// 缓存中没有时在后台从文件解码

            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Sample size 1 decodes at full resolution, unlike loadNativeImage(String),
                    // which uses the reduced thumbnail decode.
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

    public Bitmap loadNativeImage( final String path) {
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
