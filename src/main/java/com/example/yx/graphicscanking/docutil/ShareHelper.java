/*
 * Static helpers that write export files and hand them to other apps. saveTextToFile and
 * getScanFilePath build a fixed file name under external storage, or under the download cache
 * directory when external storage isn't mounted, so each export of a type overwrites the last one.
 * The share, market and print helpers start system intents, and files are passed as file URIs from
 * Uri.fromFile. joinWithComma is a plain string utility.
 */
package com.example.yx.graphicscanking.docutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.print.PrintHelper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * 分享文件
     *
     * @param filepath 文件路径
     */
    public static void shareFile(String filepath, Activity activity) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            File file = new File(filepath);
            // Without an existing regular file the chooser still opens, carrying only the subject
            // and text.
            if (file != null && file.exists() && file.isFile()) {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // The MIME type is guessed from the extension and can be null for an unknown one.
            share.setType(URLConnection.guessContentTypeFromName(filepath));
            share.putExtra(Intent.EXTRA_SUBJECT, "文本");
            share.putExtra(Intent.EXTRA_TEXT, "扫描件");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(share, "Share"));
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 将文本内容保存到本地文本文件
     *
     * @param content 文本内容
     * @param type    文件类型
     * @return 文件路径
     */
    public static String saveTextToFile(String content, String type) {
        String txtFilePath;
        // E.g. type txt with storage mounted gives <external storage>/扫描文字.txt.
        boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDCardExist) {
            txtFilePath = Environment.getExternalStorageDirectory().toString() + File.separator + "扫描文字." + type;
        } else {
            txtFilePath = Environment.getDownloadCacheDirectory().toString() + File.separator + "扫描文字." + type;
        }

        try {
            File file = new File(txtFilePath);
            if (!file.exists()) {
                File parentFile = new File(file.getParent());
                parentFile.mkdirs();
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // getBytes uses the platform default charset, and an existing file is truncated
                // and rewritten. Errors are only printed, and the path is still returned.
                fos.write(content.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return txtFilePath;
    }

    /**
     * 获取扫描文件路径，文件不存在时创建
     *
     * @param type 类型
     * @return 文件路径
     */
    public static String getScanFilePath(String type) {
        String pdfFilePath;
        boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDCardExist) {
            pdfFilePath = Environment.getExternalStorageDirectory().toString() + File.separator + "图文扫描文件." + type;
        } else {
            pdfFilePath = Environment.getDownloadCacheDirectory().toString() + File.separator + "图文扫描文件." + type;
        }

        File file = new File(pdfFilePath);
        // Only an empty file is created here; an existing one is left for the caller to overwrite.
        if (!file.exists()) {
            File parentFile = new File(file.getParent());
            try {
                parentFile.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pdfFilePath;
    }


    /**
     * 打开应用市场评分
     *
     * @param act activity
     */
    public static void openMarketPage(Activity act) {
        try {
            // The market URI opens the store page for this app's own package. With no app to
            // handle it, startActivity throws and the toast is shown.
            Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(act, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 使用系统自带的打印模块打印图片
     *
     * @param context  context
     * @param filePath 文件路径
     */
    public static void printImage(Context context, String filePath) {
        if (filePath != null) {
            PrintHelper printHelper = new PrintHelper(context);
            // SCALE_MODE_FIT scales the whole image onto the page without cropping. The first
            // printBitmap argument is the job name.
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            // A missing file shows 文件不存在 and yields a null bitmap.
            Bitmap bitmap = BitmapLoader.loadBitmapFromPath(filePath, context);
            printHelper.printBitmap("droids.jpg - test print", bitmap);
        }
    }

    /**
     * 分享图片内容
     *
     * @param act      Activity对象
     * @param filepath 文件路径
     */
    public static void shareImage(Activity act, String filepath) {
        File imageFile = new File(filepath);
        Uri imageUri = Uri.fromFile(imageFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");

        act.startActivity(Intent.createChooser(shareIntent, "分享到"));

    }

    /**
     * 分享多张图片
     *
     * @param act        Activity
     * @param exportFile 图片文件列表
     */
    public static void shareImages(Activity act, List<File> exportFile) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File file : exportFile) {
            imageUris.add(Uri.fromFile(file));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

        act.startActivity(shareIntent);
    }

    /**
     * 以逗号为分隔符拼接字符串
     *
     * @param list 被拼接的字符列表
     * @return 返回的拼接结果
     */
    public static String joinWithComma(List<String> list) {
        if (list == null) {
            return null;
        }
        // first skips the comma before the first item: [a, b] gives a,b, an empty list gives an
        // empty string, and a null item is written as null.
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(s);
        }
        return sb.toString();
    }

}
