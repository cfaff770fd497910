/*
 * encrypt draws a fresh random salt and IV on each call, cipher derives the key from the salt, and
 * the salt and IV are prepended to the GCM output. decrypt splits the same layout back apart, so
 * both sides must use the same key string.
 */
package com.solrinor.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的字符串的加密: AES-GCM, 密钥由口令和随机盐经 PBKDF2 得出, 结果为 Base64(盐 | IV | 密文)
 */
public class CryptoUtil {
    /**
     * The 16-byte salt feeds PBKDF2 and the 12-byte IV is the GCM nonce, so 28 bytes precede the
     * ciphertext.
     */
    private static final int SALT = 16, IV = 12;

    public static String encrypt(String key, String text) throws Exception {
        byte[] saltAndIv = new byte[SALT + IV];
        new SecureRandom().nextBytes(saltAndIv);
        // doFinal returns the ciphertext followed by the 16-byte GCM tag.
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, saltAndIv).doFinal(text.getBytes("UTF-8"));
        byte[] out = Arrays.copyOf(saltAndIv, SALT + IV + sealed.length);
        System.arraycopy(sealed, 0, out, SALT + IV, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        // cipher reads the salt and IV from the first 28 bytes; a wrong key, altered data or input
        // shorter than 28 bytes throws instead of returning text.
        return new String(cipher(Cipher.DECRYPT_MODE, key, in).doFinal(in, SALT + IV, in.length - SALT - IV), "UTF-8");
    }

    private static Cipher cipher(int mode, String key, byte[] saltAndIv) throws Exception {
        // PBKDF2 runs 10000 iterations and yields a 128-bit AES key.
        PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), Arrays.copyOf(saltAndIv, SALT), 10000, 128);
        byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The tag is 128 bits, and the IV is read from the array starting at offset SALT.
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(128, saltAndIv, SALT, IV));
        return cipher;
    }
}
