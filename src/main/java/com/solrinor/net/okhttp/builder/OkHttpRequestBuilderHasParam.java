/*
 * Stores request parameters for builders, with each setter returning the builder's own type T so
 * calls chain.
 */
package com.solrinor.net.okhttp.builder;

import com.solrinor.net.okhttp.OkHttpClientTools;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilderHasParam<T extends OkHttpRequestBuilderHasParam> extends OkHttpRequestBuilder<T>
{

    protected Map<String, String> mParams;

    public OkHttpRequestBuilderHasParam(OkHttpClientTools okHttp) {
        super(okHttp);
    }

    public T params(Map<String, String> mParams) {
        this.mParams = mParams;
        return (T) this;
    }

    /**
     * Creates an insertion-ordered map on first use; after params(), entries go into the caller's
     * map instead.
     */
    public T addParam(String key, String val) {
        if (this.mParams == null) {
            mParams = new LinkedHashMap<>();
        }
        mParams.put(key, val);
        return (T) this;
    }
}
