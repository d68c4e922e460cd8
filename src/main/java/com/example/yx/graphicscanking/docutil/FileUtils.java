/*
 * Small file helpers: null-tolerant path conversion, create-with-parents, quiet close, guarded
 * delete and the external storage root. prepareFile and deleteFile report failure as false rather
 * than throwing.
 */
package com.example.yx.graphicscanking.docutil;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static File toFile(String path) {
        return path == null ? null : new File(path);
    }

    /**
     * Makes the parent folders and the file itself. True when the file is there afterwards.
     */
    public static boolean prepareFile(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // createNewFile returns false for a file that already exists, so success is judged by
        // isFile afterwards. An existing file gives true; a directory at that path gives false.
        return file.isFile();
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is allowed and close errors are swallowed, which suits finally blocks where a
        // stream may never have opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A null or missing path is no error: there is nothing to delete.
     */
    public static boolean deleteFile(String path) {
        File file = toFile(path);
        return file != null && file.exists() && file.delete();
    }

    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
