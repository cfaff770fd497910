package com.landaria.echatsdk.utils.aes2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-CBC with a key from the token and an IV from the second text; Base64 out. */
public class AesUtils {
    private final byte[] key;
    private final byte[] iv;

    public AesUtils(String token, String ivText) throws Exception {
        key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8)), 16);
        iv = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(ivText.getBytes(StandardCharsets.UTF_8)), 16);
    }

    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
