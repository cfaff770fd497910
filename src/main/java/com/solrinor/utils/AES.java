/*
 * Encrypt and Decrypt are inverses that build the same cipher from the key. Encrypt outputs Base64
 * without line breaks, and Decrypt takes Base64 as input.
 */
package com.solrinor.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密文为 Base64；密钥不是 16 字节时取其 MD5
 */
public class AES {

    public static String Encrypt(String src, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(src.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String Decrypt(String src, String key) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(src, Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        // A key of exactly 16 UTF-8 bytes is used directly as an AES-128 key, while any other
        // length is replaced by its 16-byte MD5 digest; a 16-letter ASCII key is used as is and a
        // 10-letter one is hashed.
        if (raw.length != 16) {
            raw = MessageDigest.getInstance("MD5").digest(raw);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
