/*
 * Encrypts text with CryptoUtil and rewrites the Base64 output so it can be placed in a link.
 */
package com.solrinor.network.crypto;

import android.util.Base64;

import com.solrinor.util.CryptoUtil;

/**
 * 给网页链接和二维码的内容签名或加密
 */
public class RequestSigner {

    /** 加密后可放进链接参数的文字 (URL 安全的 Base64) */
    public String encrypt(String text, String key) {
        try {
            // CryptoUtil.encrypt takes the key first, which is the reverse of this method's
            // parameter order, and any failure is rethrown unchecked.
            return CryptoUtil.encrypt(key, text).replace('+', '-').replace('/', '_').replace("=", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
