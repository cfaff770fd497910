/*
 * Builds random strings from 62 letters and digits, with each position drawn independently and
 * uniformly by java.util.Random.
 */
package com.solrinor.utils;

import java.util.Random;

/**
 * 生成随机字符的工具类
 */
public class RandomChar {

    /** 产生字符的基础 */
    private static final String _char = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 随机生成长度为count的字符串
     * @param count 字符串的长度
     * @return 返回随机生成的字符串
     */
    public static String getRandomString(int count) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();

        // A count of zero or less skips the loop and returns an empty string.
        for (int i = 0; i < count; i++) {
            sb.append(_char.charAt(random.nextInt(_char.length())));
        }

        return sb.toString();
    }

    /**
     * Prints one 16-character sample when run directly.
     */
    public static void main(String[] args) {
        System.out.println(getRandomString(16));
    }

}
