/*
 * Writes a bitmap to a file at full quality in the given format, making the folders as needed, and
 * can recycle the bitmap afterwards.
 */
package com.landaria.echatsdk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format) {
        return save(src, filePath, format, false);
    }

    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format, boolean recycle) {
        File file = new File(filePath);
        if (src == null || !FileUtils.createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Quality 100 applies to lossy formats such as JPEG; PNG ignores the value.
            boolean ok = src.compress(format, 100, os);
            // Recycling happens only after compress returns without throwing. When recycle is
            // true, the caller must not use the bitmap again.
            if (recycle && !src.isRecycled()) {
                src.recycle();
            }
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}
