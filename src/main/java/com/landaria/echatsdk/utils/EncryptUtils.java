/*
 * Turns a string into the uppercase hexadecimal MD5 digest of its UTF-8 bytes, 32 characters long.
 */
package com.landaria.echatsdk.utils;

import java.security.MessageDigest;

public class EncryptUtils {
    public static String encryptMD5ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so the byte -1
                // prints as "FF".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null data, gives an empty string instead of an exception.
            return "";
        }
    }
}
