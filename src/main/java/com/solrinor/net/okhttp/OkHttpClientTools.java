/*
 * Shares one OkHttp client across the app and hands out a fresh request builder per HTTP method. A
 * caller picks get, post, put or delete, sets url, tag, activity and parameters on that builder,
 * then calls enqueue. enqueue assembles the request and runs it asynchronously, with MyCallback
 * reporting to the listener. The client connects with a 15 s timeout and reads with a 30 s
 * timeout.
 */
package com.solrinor.net.okhttp;

import com.solrinor.net.okhttp.builder.OkHttpRequestBuilderHasParam;
import com.solrinor.net.okhttp.callback.MyCallback;
import com.solrinor.net.okhttp.response.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp 封装：get/post/put/delete 请求构建，回调交给 MyCallback
 */
public class OkHttpClientTools {
    /**
     * The field is volatile so the double-checked lazy creation in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile OkHttpClientTools instance;

    private final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClientTools getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientTools.class) {
                if (instance == null) {
                    instance = new OkHttpClientTools();
                }
            }
        }
        return instance;
    }

    public MethodBuilder get() {
        return new MethodBuilder(this, "GET");
    }

    public MethodBuilder post() {
        return new MethodBuilder(this, "POST");
    }

    public MethodBuilder put() {
        return new MethodBuilder(this, "PUT");
    }

    public MethodBuilder delete() {
        return new MethodBuilder(this, "DELETE");
    }

    /**
     * GET/DELETE 参数拼在 url 后（URL 编码），POST/PUT 参数放在表单里
     */
    public static class MethodBuilder extends OkHttpRequestBuilderHasParam<MethodBuilder> {
        private final String mMethod;

        MethodBuilder(OkHttpClientTools okHttp, String method) {
            super(okHttp);
            mMethod = method;
        }

        @Override
        public void enqueue(RequestListener listener) {
            // GET and DELETE send no body here, so their parameters go into the query string.
            boolean inQuery = mMethod.equals("GET") || mMethod.equals("DELETE");
            StringBuilder query = new StringBuilder();
            FormBody.Builder form = new FormBody.Builder();
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    if (inQuery) {
                        // The first parameter opens the query with ? and later ones join with &,
                        // in the map's iteration order; a=1 and b="x y" give ?a=1&b=x+y.
                        query.append(query.length() == 0 ? "?" : "&")
                                .append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                    } else {
                        // FormBody encodes field names and values itself, so encode is not called
                        // here.
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The query text is appended to mUrl, and with no parameters the URL is used
            // unchanged.
            Request.Builder builder = new Request.Builder().url(mUrl + query);
            if (mTag != null) {
                builder.tag(mTag);
            }
            // OkHttp requires a body for POST and PUT and refuses one for GET, so an empty form
            // still satisfies POST and PUT when there are no parameters.
            builder.method(mMethod, inQuery ? null : form.build());
            mOkHttpClientTools.mOkHttpClient.newCall(builder.build())
                    .enqueue(new MyCallback(listener, mUrl, mTag, mActivity));
        }

        /**
         * A null value becomes an empty string, and because UTF-8 support is guaranteed by Java,
         * the checked exception is rethrown unchecked.
         */
        private static String encode(String s) {
            try {
                return URLEncoder.encode(s == null ? "" : s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
