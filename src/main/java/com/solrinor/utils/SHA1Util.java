/*
 * Computes an HMAC-SHA1 over the UTF-8 bytes of key and data and renders the 20-byte result as hex
 * through MD5Util.toHex.
 */
package com.solrinor.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 签名
 */
public class SHA1Util {

    /**
     * @return 40 位小写十六进制
     */
    public static String hex_hmac_sha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return MD5Util.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Every failure, including a null argument, reaches the caller as one unchecked
            // exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
