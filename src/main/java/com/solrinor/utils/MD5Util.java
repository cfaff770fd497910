/*
 * Computes MD5 digests of strings (as UTF-8 bytes) and of files, each as 32 lowercase hex
 * characters. It also lends its package-private hex encode and decode helpers to Dec_Enc. Each
 * call gets a fresh MessageDigest, so calls share no state.
 */
package com.solrinor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（小写十六进制）
 */
public class MD5Util {

    public static String md5(String s) {
        return toHex(digest().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // The loop stops at end of stream, when read returns -1. Try-with-resources closes the
            // file even when a read throws.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        return toHex(md.digest());
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // For example, byte 0xA5 (stored as -91) gives high nibble 10 and low nibble 5,
            // written "a5". The 0xF mask keeps a negative byte's sign bits out.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each output byte comes from the next two hex digits, so input must be valid hex or
            // parseInt throws.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
