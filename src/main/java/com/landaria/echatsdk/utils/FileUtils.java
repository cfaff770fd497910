/*
 * Helpers for files and folders that answer with booleans instead of throwing: making folders,
 * copying a file or a whole tree, renaming and deleting. copyFile streams through
 * FileIOUtils.writeFileFromIS, which makes the target's folders. copyDir recurses through itself
 * and copyFile.
 */
package com.landaria.echatsdk.utils;

import java.io.File;
import java.io.FileInputStream;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createOrExistsDir(String dirPath) {
        return dirPath != null && createOrExistsDir(new File(dirPath));
    }

    public static boolean createOrExistsDir(File dir) {
        // An existing path counts only if it is a folder, so a plain file with that name gives
        // false and is not replaced.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean copyFile(String srcPath, String destPath) {
        return copyFile(new File(srcPath), new File(destPath));
    }

    public static boolean copyFile(File src, File dest) {
        try {
            // The stream is opened only for a regular file. A failure to open it, such as the file
            // vanishing, is caught as false.
            return src.isFile() && FileIOUtils.writeFileFromIS(dest, new FileInputStream(src));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyDir(File src, File dest) {
        if (!src.isDirectory() || !createOrExistsDir(dest)) {
            return false;
        }
        // listFiles gives null on an I/O error, and that case is treated as an empty folder.
        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {
                File target = new File(dest, file.getName());
                // The copy stops at the first child that fails, and whatever was already copied is
                // left in place.
                if (!(file.isDirectory() ? copyDir(file, target) : copyFile(file, target))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean rename(File file, String newName) {
        // newName is resolved against the file's own folder, so the file is renamed in place
        // rather than moved.
        return file != null && file.exists() && file.renameTo(new File(file.getParent(), newName));
    }

    public static boolean deleteFile(File file) {
        // A missing file counts as deleted. An existing folder gives false and is left alone.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        // listFiles is null for a plain file, so only folders recurse. The children's results are
        // ignored, and the final delete of the folder shows whether it was emptied.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
