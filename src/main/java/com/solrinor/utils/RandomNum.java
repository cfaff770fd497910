/*
 * Builds a string of n random decimal digits, each 0 to 9; an n of zero or less gives an empty
 * string.
 */
package com.solrinor.utils;

import java.util.Random;

/**
 * 生成随机数字串
 */
public class RandomNum {

    public static String genRandomNum(int n) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
