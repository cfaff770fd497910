/*
 * Copies an input stream into a file, making the parent folders first and answering with a
 * boolean. Once both arguments are non-null, the stream is closed on every path.
 */
package com.landaria.echatsdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIOUtils {
    /** Writes the stream to the file (made with its folders) and closes the stream. */
    public static boolean writeFileFromIS(File file, InputStream is) {
        if (file == null || is == null) {
            return false;
        }
        // The caller has handed the stream over, so it is closed here too when the folder cannot
        // be made.
        if (!FileUtils.createOrExistsDir(file.getParentFile())) {
            try {
                is.close();
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return false;
        }
        // Because is is declared as a resource, it is closed even when opening the file throws. An
        // existing file is overwritten, not appended to.
        try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }
}
