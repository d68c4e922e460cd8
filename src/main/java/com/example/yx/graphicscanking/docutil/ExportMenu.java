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
     * @param picturename 图片路径
     * @param progressBar 进度条
     */
    public static void showExportMenu(final Activity activity,
                                      final String content, final String picturename, final ProgressBar progressBar) {
        final String bitmappath = picturename;
        // Each export entry writes a file to a fixed path and passes it to a share intent, so
        // every export overwrites the previous one.
        final PromptDialog dialog = new PromptDialog(activity);
        dialog.getDefaultBuilder().touchAble(true).round(3.0F).loadingDuration(3000L);
        PromptButton actionItem1 = new PromptButton("取消", null);
        actionItem1.setTextColor(Color.parseColor("#1E78FF"));
        actionItem1.setTextSize(18.0F);
        PromptButton actionItem2 = new PromptButton("导出", null);
        actionItem2.setDismissAfterClick(false);
        actionItem2.setTextColor(Color.parseColor("#969696"));
        actionItem2.setTextSize(15.0F);

        // TXT and Word both write the content as plain text; only the extension differs.
        PromptButton subActionItem1 = new PromptButton("TXT文本", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                Toast.makeText(activity, "TXT文本", Toast.LENGTH_SHORT).show();
                // saveTextToFile never returns null, so sharing always follows.
                String txtFilePath = ShareHelper
                        .saveTextToFile(content, "txt");
                if (txtFilePath != null) {
                    ShareHelper.shareFile(txtFilePath, activity);
                }
            }
        });
        subActionItem1.setTextColor(Color.parseColor("#00AF78"));
        subActionItem1.setTextSize(15.0F);

        PromptButton subActionItem2 = new PromptButton("WORD文本",
                new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        Toast.makeText(activity, "WORD文本", Toast.LENGTH_SHORT).show();
                        String docFilePath = ShareHelper.saveTextToFile(content, "doc");
                        if (docFilePath != null) {
                            ShareHelper.shareFile(docFilePath, activity);
                        }
                    }
                });
        subActionItem2.setTextColor(Color.parseColor("#00AF78"));
        subActionItem2.setTextSize(15.0F);

        PromptButton subActionItem3 = new PromptButton("PDF文本",
                new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        Toast.makeText(activity, "PDF文本", Toast.LENGTH_SHORT).show();
                        // The PDF is built on a worker thread. The progress bar and sharing are
                        // switched back through runOnUiThread, since views may only be touched on
                        // the UI thread.
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String pdfFilePath = ShareHelper.getScanFilePath("pdf");
                                PdfCreator.createTextPdf(content, pdfFilePath);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        if (pdfFilePath != null) {
                                            ShareHelper.shareFile(pdfFilePath, activity);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
        subActionItem3.setTextColor(Color.parseColor("#00AF78"));
        subActionItem3.setTextSize(15.0F);

        PromptButton subActionItem4 = new PromptButton("PDF图片",
                new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        Toast.makeText(activity, "PDF图片", Toast.LENGTH_SHORT).show();
                        // A new list holding only this picture replaces the shared static one. This
                        // export keeps its own list and clears it on the UI thread once the PDF is
                        // written.
                        pdfImagePaths = new ArrayList<>();
                        pdfImagePaths.add(bitmappath);
                        final List<String> imagePaths = pdfImagePaths;
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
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
        subActionItem4.setTextColor(Color.parseColor("#00AF78"));
        subActionItem4.setTextSize(15.0F);

        PromptButton subActionItem5 = new PromptButton("JPG图片",
                new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        Toast.makeText(activity, "JPG图片", Toast.LENGTH_SHORT).show();
                        // Runs on the UI thread. The file is decoded at full size and re-saved as
                        // JPEG in the cache, and savePictureToCache recycles that bitmap. A
                        // missing file shows a toast, leaves bitmap null and shares nothing.
                        Bitmap bitmap = BitmapLoader.loadBitmapFromPath(bitmappath, activity);
                        if (bitmap == null) {
                            return;
                        }
                        String imagefile = BitmapUtils.savePictureToCache(bitmap, "jpg", activity);
                        ShareHelper.shareImage(activity, imagefile);
                    }
                });
        subActionItem5.setTextColor(Color.parseColor("#00AF78"));
        subActionItem5.setTextSize(15.0F);

        dialog.getAlertDefaultBuilder().textSize(15.0F).textColor(Color.parseColor("#00AF78"));
        dialog.showAlertSheet("", true, actionItem1, subActionItem5,
                subActionItem4, subActionItem3, subActionItem2,
                subActionItem1, actionItem2);
    }
}
