/*
 * Loads an image file as a Bitmap in one of two ways: at full size through MediaStore, or
 * down-sampled in two decode passes by the whole number of times its longer side exceeds 1000 px.
 */
package com.example.yx.graphicscanking.docutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class BitmapLoader {

    public static Bitmap loadBitmapFromPath(String filePath, Context context) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        // A missing file shows 文件不存在 and returns null. A read failure prints the error and also
        // returns null.
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            Uri uri = Uri.fromFile(file);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 加载经过采样率压缩后的bitmap
     *
     * @param filePath 图片文件路径
     * @return Bitmap对象
     */
    public static final Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight. The second decodes with the chosen
        // sample size and returns null if the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options);
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 计算采样率
     *
     * @param options BitmapFactory.Options对象
     * @return 采样率
     */
    public static int calculateSampleSize(BitmapFactory.Options options) {
        int sampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        // E.g. 2500×1800 gives 2500/1000 = 2, and sizes of 1000 or less on both sides give 1.
        if (height > 1000 || width > 1000) {
            if (height > width) {
                sampleSize = height / 1000;
            } else {
                sampleSize = width / 1000;
            }
        } else {
            sampleSize = 1;
        }
        return sampleSize < 1 ? 1 : sampleSize;
    }

}
