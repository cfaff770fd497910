/*
 * Encrypts and decrypts text with DES. The key string's MD5 digest gives the key bytes, and the
 * ciphertext travels as lowercase hex through MD5Util's hex helpers. Decode reverses Encode only
 * when it is given the same key string.
 */
package com.solrinor.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文加解密：DES/ECB/PKCS5Padding，密钥取任意长度字符串的 MD5 前 8 字节，
 * 密文为小写十六进制（可直接放进 URL）
 */
public class Dec_Enc {

    public String Encode(String src, String key) {
        try {
            return MD5Util.toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(src.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String Decode(String src, String key) {
        try {
            // trim drops surrounding whitespace first. Any failure, such as non-hex input or bad
            // padding, becomes an IllegalArgumentException.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(MD5Util.fromHex(src.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Decode failed", e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Only the first 8 of the 16 MD5 bytes form the key, so any key string of any length is
        // accepted.
        cipher.init(mode, new SecretKeySpec(md5, 0, 8, "DES"));
        return cipher;
    }
}
