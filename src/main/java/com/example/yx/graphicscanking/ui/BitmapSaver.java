/*
 * Writes an Android Bitmap to a file at full quality in the given compression format and reports
 * success as a boolean. The path overload turns the string into a File through FileUtils and
 * delegates to the File overload without recycling. The File overload skips null or zero-sized
 * bitmaps and files that FileUtils cannot prepare.
 */
package com.example.yx.graphicscanking.ui;

import android.graphics.Bitmap;

import com.example.yx.graphicscanking.docutil.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, FileUtils.toFile(path), format, false);
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        boolean result = false;
        // The && short-circuits, so a bitmap of, say, 0x200 returns false before prepareFile ever
        // touches the file.
        if(!isBitmapEmpty(bitmap) && FileUtils.prepareFile(file)) {
            System.out.println(bitmap.getWidth() + ", " + bitmap.getHeight());
            BufferedOutputStream os = null;

            try {
                os = new BufferedOutputStream(new FileOutputStream(file));
                // Quality 100 is the maximum the compressor accepts; recycling waits until after
                // compress so the pixels are still valid while writing.
                result = bitmap.compress(format, 100, os);
                if(recycle && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(os);
            }
        }

        return result;
    }

    private static boolean isBitmapEmpty(Bitmap bm) {
        return bm == null || bm.getWidth() == 0 || bm.getHeight() == 0;
    }
}
