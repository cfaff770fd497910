/*
 * Base of the fluent request builders. Each setter stores one field and returns the builder as its
 * concrete subtype T so calls can chain, and the subclass's enqueue sends the request.
 */
package com.solrinor.net.okhttp.builder;

import android.app.Activity;

import com.solrinor.net.okhttp.OkHttpClientTools;
import com.solrinor.net.okhttp.response.RequestListener;

/**
 * 请求构建基类：url、tag、activity
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {

    protected String mUrl;
    protected Object mTag;
    protected Activity mActivity;
    protected OkHttpClientTools mOkHttpClientTools;

    public OkHttpRequestBuilder(OkHttpClientTools okHttp) {
        mOkHttpClientTools = okHttp;
    }

    public T url(String url) {
        this.mUrl = url;
        // This unchecked cast holds only when the subclass passes itself as T, as MethodBuilder
        // does.
        return (T) this;
    }

    public T tag(Object tag) {
        this.mTag = tag;
        return (T) this;
    }

    public T activity(Activity activity) {
        this.mActivity = activity;
        return (T) this;
    }

    public abstract void enqueue(RequestListener listener);
}
