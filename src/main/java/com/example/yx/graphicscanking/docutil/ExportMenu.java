/*
 * Shows an alert sheet of export choices for one scanned result: a JPG image, a PDF of the image,
 * a PDF of the text, and Word and TXT text, plus cancel and a title row. The text formats are
 * written to a fixed file and handed to a share chooser at once. Both PDF choices build the file
 * on a new thread with progressBar shown, then hide the bar and share on the UI thread through
 * runOnUiThread. pdfImagePaths is the static list the image PDF reads from, and each image-PDF
 * export replaces it with a fresh one-item list.
 */
package com.example.yx.graphicscanking.docutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

/**
 * 导出界面
 */
public class ExportMenu {

    /**
     * PDF图片内容
     */
    public static List<String> pdfImagePaths = new ArrayList<>();

    /**
     * 分享的文件
     */
    public static List<File> exportFiles = new ArrayList<>();

    /**
     * 显示导出菜单
     *
     * @param activity    Activity对象
     * @param content     文本内容
     * @param picturePath 图片路径
     * @param progressBar 进度条
     */
    public static void showExportMenu(final Activity activity,
                                      final String content, final String picturePath, final ProgressBar progressBar) {
        // A new dialog is built on each call, and every listener below captures content,
        // picturePath and progressBar from this call.
        final PromptDialog dialog = new PromptDialog(activity);
        dialog.getDefaultBuilder().touchAble(true).round(3.0F).loadingDuration(3000L);
        PromptButton cancelButton = new PromptButton("取消", null);
        cancelButton.setTextColor(Color.parseColor("#1E78FF"));
        cancelButton.setTextSize(18.0F);
        PromptButton titleButton = new PromptButton("导出", null);
        // Tapping the 导出 row neither runs anything nor closes the sheet.
        titleButton.setDismissAfterClick(false);
        titleButton.setTextColor(Color.parseColor("#969696"));
        titleButton.setTextSize(15.0F);

        // The TXT and Word choices run on the UI thread: the write happens before the share
        // chooser opens, with no progress bar.
        PromptButton txtButton = new PromptButton("TXT文本", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                Toast.makeText(activity, "TXT文本", Toast.LENGTH_SHORT).show();
                // saveTextToFile writes content to 扫描文字.txt and returns that path even when
                // writing failed, so the null check always passes.
                String txtFilePath = ShareHelper
                        .saveTextToFile(content, "txt");
                if (txtFilePath != null) {
                    ShareHelper.shareFile(txtFilePath, activity);
                }
            }
        });
        txtButton.setTextColor(Color.parseColor("#00AF78"));
        txtButton.setTextSize(15.0F);

        PromptButton wordButton = new PromptButton("WORD文本",
                new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        Toast.makeText(activity, "WORD文本", Toast.LENGTH_SHORT).show();
                        // The .doc file holds the same plain text bytes as the TXT export; only
                        // the extension differs.
                        String docFilePath = ShareHelper.saveTextToFile(content, "doc");
                        if (docFilePath != null) {
                            ShareHelper.shareFile(docFilePath, activity);
                        }
                    }
                });
        wordButton.setTextColor(Color.parseColor("#00AF78"));
        wordButton.setTextSize(15.0F);

        PromptButton pdfTextButton = new PromptButton("PDF文本",
                new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        Toast.makeText(activity, "PDF文本", Toast.LENGTH_SHORT).show();
                        // The bar is shown before the thread starts and hidden only in the
                        // UI-thread block after the PDF is written.
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // getScanFilePath creates 图文扫描文件.pdf if it is missing, and each
                                // export overwrites that one file.
                                final String pdfFilePath = ShareHelper.getScanFilePath("pdf");
                                PdfCreator.createTextPdf(content, pdfFilePath);
                                // Views may only be touched on the UI thread, so hiding the bar
                                // and starting the chooser go back through runOnUiThread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        // pdfFilePath is never null here, as getScanFilePath
                                        // always returns its path.
                                        if (pdfFilePath != null) {
                                            ShareHelper.shareFile(pdfFilePath, activity);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
        pdfTextButton.setTextColor(Color.parseColor("#00AF78"));
        pdfTextButton.setTextSize(15.0F);

        PromptButton pdfImageButton = new PromptButton("PDF图片",
                new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        Toast.makeText(activity, "PDF图片", Toast.LENGTH_SHORT).show();
                        // A new list holding only this picture replaces the shared static one. This
                        // export keeps its own list and clears it on the UI thread once the PDF is
                        // written.
                        pdfImagePaths = new ArrayList<>();
                        pdfImagePaths.add(picturePath);
                        final List<String> imagePaths = pdfImagePaths;
                        // The bar stays up until the thread reports success or failure back on the
                        // UI thread.
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The output path is fetched on the worker thread, which creates
                                // the empty file there.
                                final String pdfFilePath = ShareHelper
                                        .getScanFilePath("pdf");
                                // When building the PDF fails, the progress bar is hidden, a toast
                                // tells so and nothing is shared.
                                try {
                                    PdfCreator.createImagePdf(pdfFilePath, imagePaths);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(activity, "导出失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }

                                // Only reached when createImagePdf returned normally.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imagePaths.clear();
                                        progressBar.setVisibility(View.GONE);
                                        ShareHelper.shareImage(activity, pdfFilePath);
                                    }
                                });
                            }
                        }).start();
                    }
                });
        pdfImageButton.setTextColor(Color.parseColor("#00AF78"));
        pdfImageButton.setTextSize(15.0F);

        PromptButton jpgButton = new PromptButton("JPG图片",
                new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        Toast.makeText(activity, "JPG图片", Toast.LENGTH_SHORT).show();
                        // Runs on the UI thread. The file is decoded at full size and re-saved as
                        // JPEG in the cache, and savePictureToCache recycles that bitmap. A
                        // missing file shows a toast, leaves bitmap null and shares nothing.
                        Bitmap bitmap = BitmapLoader.loadBitmapFromPath(picturePath, activity);
                        if (bitmap == null) {
                            return;
                        }
                        // savePictureToCache writes the cache file picture.jpg, overwritten on
                        // each JPG export, and returns null on a write failure.
                        String imagePath = BitmapUtils.savePictureToCache(bitmap, "jpg", activity);
                        // The cached JPEG copy, not picturePath itself, is what gets shared.
                        ShareHelper.shareImage(activity, imagePath);
                    }
                });
        jpgButton.setTextColor(Color.parseColor("#00AF78"));
        jpgButton.setTextSize(15.0F);

        // Sets the text size and colour for the sheet's alert defaults before it is shown.
        dialog.getAlertDefaultBuilder().textSize(15.0F).textColor(Color.parseColor("#00AF78"));
        // The buttons are passed with cancel first and the title row last.
        dialog.showAlertSheet("", true, cancelButton, jpgButton,
                pdfImageButton, pdfTextButton, wordButton,
                txtButton, titleButton);
    }
}
