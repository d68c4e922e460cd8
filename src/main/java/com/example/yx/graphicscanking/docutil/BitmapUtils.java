/*
 * Bitmap helpers for rotating, for saving into the app's bitmap cache directory and for decoding
 * thumbnails. Both save methods compress to JPEG at quality 100 and return the absolute path, or
 * null on failure. They always recycle the bitmap they were given, so callers must not draw it
 * afterwards.
 */
package com.example.yx.graphicscanking.docutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap rotateBitmap(int rotateAngle, Bitmap srcBitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateAngle);
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, and then it must not be recycled.
        // Otherwise the source is freed and only the rotated copy lives on.
        if (bitmap != srcBitmap && srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        return bitmap;
    }

    public static String savePictureToCache(Bitmap bitmap, String suffix,
                                            Context context) {
        String filePath = null;
        File bitmapCacheDir = CacheDirectory.getCacheDir(context, "bitmap");
        if (!bitmapCacheDir.exists()) {
            bitmapCacheDir.mkdirs();
        }
        // The fixed name picture.<suffix> means each call overwrites the last file with that
        // suffix, and the data is JPEG whatever the suffix says.
        File bitmapFile = new File(bitmapCacheDir, "picture." + suffix);
        try (BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(bitmapFile))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    100, bos);
            bos.flush();
            bos.close();
            filePath = bitmapFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return filePath;
    }

    public static String saveBitmapToCache(Bitmap bitmap, String fileName,
                                           Context context) {
        String filePath = null;
        File bitmapCacheDir = CacheDirectory.getCacheDir(context, "bitmap");

        if (!bitmapCacheDir.exists()) {
            bitmapCacheDir.mkdirs();
        }
        // Unlike savePictureToCache, the caller picks the full file name, and an existing file of
        // that name is overwritten.
        File bitmapFile = new File(bitmapCacheDir, fileName);
        try (BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(bitmapFile))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    100, bos);
            bos.flush();
            bos.close();
            filePath = bitmapFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return filePath;
    }

    //缩略图
    public static Bitmap decodeThumbnail(String strPath, int bestWidth,
                                         int bestHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, opts);
        opts.inJustDecodeBounds = false;
        // 计算缩放比例
        int height = opts.outHeight;
        int width = opts.outWidth;
        // Takes the smaller ratio so the decoded image stays at least the target size on both
        // sides before the thumbnail is cut. E.g. 4000×3000 to 400×400 gives ratios 10 and 7, so
        // 7, about 571×428, which is then center-cropped to 400×400. A zero bestWidth or
        // bestHeight throws ArithmeticException.
        int sampleSize1 = width / bestWidth;
        int sampleSize2 = height / bestHeight;
        int sampleSize = sampleSize1 < sampleSize2 ? sampleSize1 : sampleSize2;
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        opts.inSampleSize = sampleSize;
        Bitmap bmp = BitmapFactory.decodeFile(strPath, opts);
        // OPTIONS_RECYCLE_INPUT frees the intermediate sampled bitmap once the thumbnail is made.
        bmp = ThumbnailUtils.extractThumbnail(bmp, bestWidth, bestHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bmp;
    }
}
