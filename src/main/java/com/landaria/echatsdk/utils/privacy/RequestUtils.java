/*
 * One OkHttp client, held by a lazily created singleton, carries every call, so cancel can find
 * downloads and uploads by tag in its dispatcher. requestAsyn and downLoadFile enqueue their calls
 * and report on OkHttp's background threads. downloadImage and upLoadFileSync block the calling
 * thread, so they must not run on the main thread. No callback is moved to the main thread here.
 */
package com.landaria.echatsdk.utils.privacy;

import android.content.Context;
import android.net.Uri;

import com.landaria.echatsdk.utils.EncryptUtils;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.FileIOUtils;
import com.landaria.echatsdk.utils.FileUtils;
import com.landaria.echatsdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * The SDK's HTTP calls on OkHttp: form requests, downloads with progress and multipart uploads.
 * Downloads are tagged with their URL so that they can be cancelled.
 */
public class RequestUtils {
    private static final String TAG = "EChat_Request";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile RequestUtils instance;
    /**
     * Every request shares these timeouts: 10 s to connect and 60 s for each read or write.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private Context context;

    /** The outcome of a request: the body text, a downloaded File, or an error message. */
    public interface ReqCallBack {
        void onReqSuccess(Object result);

        void onReqFailed(String errorMsg);
    }

    /** A request that also reports how many bytes of how many have gone. */
    public abstract static class ReqProgressCallBack implements ReqCallBack {
        /**
         * Does nothing unless overridden; onReqFailed only logs by default, so a subclass that
         * must react to failure has to override it.
         */
        public void onProgress(long total, long current) {
        }

        @Override
        public void onReqFailed(String errorMsg) {
            LogUtils.eTag(TAG, errorMsg);
        }
    }

    private RequestUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RequestUtils getInstance(Context context) {
        // The context matters only on the first call; later calls return the same object and
        // ignore their argument.
        if (instance == null) {
            synchronized (RequestUtils.class) {
                if (instance == null) {
                    instance = new RequestUtils(context);
                }
            }
        }
        return instance;
    }

    public RequestUtils with(Context context) {
        // Replaces the context for every user of the singleton, which changes where downloadImage
        // caches and which resolver the upload reads Uris with.
        this.context = context.getApplicationContext();
        return this;
    }

    /** type 0 GET with the params in the query, otherwise a form POST; the body text is handed on. */
    public void requestAsyn(String url, int type, Map<String, String> params, final ReqCallBack callBack) {
        Request.Builder builder = new Request.Builder();
        // params must not be null, since both branches iterate over it.
        if (type == 0) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(urlBuilder.build());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null form value is sent as an empty string.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            builder.url(url).post(form.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null, which String.valueOf turns into the text null.
                callBack.onReqFailed(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                // A non-2xx reply still has its body read, and the call fails with the code and
                // that text, for example 404 followed by the page.
                if (response.isSuccessful()) {
                    callBack.onReqSuccess(body);
                } else {
                    callBack.onReqFailed(response.code() + " " + body);
                }
            }
        });
    }

    /** Downloads url to destDir/fileName on OkHttp's threads; onReqSuccess gets the File. */
    public void downLoadFile(String url, final String fileName, final String destDir, final ReqProgressCallBack callBack) {
        // The URL is the tag, so cancelDownload(url) stops every download of that same URL.
        Request request = new Request.Builder().url(url).tag(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onReqFailed(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(destDir, fileName);
                // The reply may be 200 when only the folder could not be created, and the message
                // then reads download failed: 200.
                if (!response.isSuccessful() || response.body() == null || !FileUtils.createOrExistsDir(destDir)) {
                    response.close();
                    callBack.onReqFailed("download failed: " + response.code());
                    return;
                }
                // contentLength is -1 when the server sends no length, and onProgress then
                // receives -1 as the total.
                long total = response.body().contentLength();
                long current = 0;
                try (InputStream is = response.body().byteStream(); OutputStream os = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        current += len;
                        // Progress is reported after each read of up to 8192 bytes, on OkHttp's
                        // thread.
                        callBack.onProgress(total, current);
                    }
                } catch (IOException e) {
                    callBack.onReqFailed(String.valueOf(e.getMessage()));
                    return;
                }
                callBack.onReqSuccess(file);
            }
        });
    }

    /** Downloads an image into the app's cache folder dirName and returns its path, or null. */
    public String downloadImage(String url, String dirName, boolean overwrite) {
        // Any exception, such as a malformed URL or a network error, is logged and turns into
        // null.
        try {
            File dir = new File(context.getCacheDir(), dirName);
            File file = new File(dir, EncryptUtils.encryptMD5ToString(url));
            // The file name is the MD5 of the URL, so one URL always maps to one cache file;
            // without overwrite, an existing file is returned with no network call.
            if (file.exists() && !overwrite) {
                return file.getAbsolutePath();
            }
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            return FileIOUtils.writeFileFromIS(file, response.body().byteStream()) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
            return null;
        }
    }

    /**
     * Posts a multipart form on this thread: File values and content Uris go as file parts, the others as fields.
     * onReqSuccess gets the body text.
     */
    public void upLoadFileSync(String url, Map<String, Object> params, final ReqProgressCallBack callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object value = e.getValue();
            if (value instanceof File) {
                final File file = (File) value;
                body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else if (value instanceof Uri) {
                Uri uri = (Uri) value;
                // A content Uri is read wholly into memory before the request is built; if it
                // can't be opened or read, onReqFailed fires and nothing is sent.
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    body.addFormDataPart(e.getKey(), EChatUtils.queryUriFileName(context, uri),
                            RequestBody.create(MediaType.parse("application/octet-stream"), Okio.buffer(Okio.source(in)).readByteArray()));
                } catch (IOException | NullPointerException ex) {
                    callBack.onReqFailed(uri + ": " + ex.getMessage());
                    return;
                }
            } else {
                // Any other value, null included, is sent as its String.valueOf text.
                body.addFormDataPart(e.getKey(), String.valueOf(value));
            }
        }
        // The shared tag upload lets cancelAllUploudRequestSync stop this call from another
        // thread; execute then throws, and onReqFailed is called.
        Request request = new Request.Builder().url(url).tag("upload").post(body.build()).build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            if (response.isSuccessful()) {
                callBack.onReqSuccess(text);
            } else {
                callBack.onReqFailed(response.code() + " " + text);
            }
        } catch (IOException e) {
            callBack.onReqFailed(String.valueOf(e.getMessage()));
        }
    }

    public void cancelDownload(String url) {
        cancel(url);
    }

    public void cancelAllUploudRequestSync() {
        cancel("upload");
    }

    private void cancel(Object tag) {
        // Both queued and running calls are checked, and the running list also includes calls made
        // with execute; tags are matched with equals.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
