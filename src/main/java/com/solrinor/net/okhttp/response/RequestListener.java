/*
 * Reports request success with a result object, or failure with a code and message.
 */
package com.solrinor.net.okhttp.response;

public interface RequestListener {
    void requestSuccess(String url, String title, String type, Object obj);
    void requestFail(String url,String title,int code,String errorMsg);
}
