/*
 * Closes an input stream quietly: a null stream is skipped, and an IOException is only printed,
 * never rethrown.
 */
package com.solrinor.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 文件流工具
 */
public class FileUtils {

    /** 关闭流, null 或关闭失败时忽略 */
    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
