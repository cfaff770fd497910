package com.solrinor.utils;

/**
 * 旧版账号列表解密（与 AES 同一算法，以 seed 为密钥）
 */
public class AESEncryptor {

    public static String decrypt(String seed, String encrypted) throws Exception {
        return AES.Decrypt(encrypted, seed);
    }
}
