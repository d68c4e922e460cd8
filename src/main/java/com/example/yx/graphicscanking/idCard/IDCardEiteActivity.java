/*
 * Shows the front and back images of an ID card passed in through the intent, with rounded
 * corners, and lets the user watermark, save, share, print or run text recognition on them. Each
 * output path follows the same steps on a worker thread: composeA4Page lays both rounded faces on
 * one white page, then mergeBitmaps stretches watermarkBitmap over it when a watermark exists. The
 * result goes back to the UI thread through runOnUiThread. The fields composeBitmap,
 * watermarkBitmap and pictureList are shared between these workers and the UI thread, and
 * onDestroy decides which bitmaps to recycle by checking whether the progress bar shows that a
 * worker is still running.
 */
package com.example.yx.graphicscanking.idCard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.print.PrintHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.docutil.BitmapLoader;
import com.example.yx.graphicscanking.docutil.PdfCreator;
import com.example.yx.graphicscanking.docutil.ShareHelper;
import com.example.yx.graphicscanking.docutil.TimeFileUtils;
import com.example.yx.graphicscanking.dialog.EditDialog;
import com.example.yx.graphicscanking.model.IDCardPictures;
import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.ui.BaseActivity;
import com.example.yx.graphicscanking.ui.BitmapSaver;
import com.example.yx.graphicscanking.ui.EditTextActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

/**
 * One onClick handles every button and dispatches on the view id, so each new button needs both a
 * listener set in initViews and a case in the switch.
 */
public class IDCardEiteActivity extends BaseActivity implements View.OnClickListener{
    private ImageView shuiyin;
    //原始正反面图片
    private Bitmap positiveBitmap, reverseBitmap;
    //圆角处理后的正反面图片
    private Bitmap positiveRoundBitmap, reverseRoundBitmap;
    /**
     * Tiled drawable shown as the background of shuiyin; it is built on a worker thread in
     * showInputDialog mode 1 and only then assigned.
     */
    private Drawable watermarkDrawable;

    private EditDialog editDialog;
    /**
     * Holds the last composed page; each export, print or save overwrites it from its own worker
     * thread.
     */
    private Bitmap composeBitmap;

    private LinearLayout zhenzhang;

    private ProgressBar progressBar;

    /**
     * The card record from the launching intent; its two paths seed pictureList and it is handed
     * on to the crop screen.
     */
    private IDCardPictures pictures;

    /**
     * Stays null until a watermark text is confirmed, and every export path merges it only when
     * non-null, so pages made before that have no watermark.
     */
    private Bitmap watermarkBitmap;

    /**
     * Index 0 is the front path and index 1 the back path, matching the positions in items so the
     * recognition chooser can index it directly; the PDF export appends a third entry only for the
     * duration of the export.
     */
    List<String> pictureList = new ArrayList<>();
    /**
     * Static, so the last PDF path outlives this activity; it is set to null when PDF creation
     * throws, which the UI thread reads as failure.
     */
    public static String pdfPath;
    /**
     * Order must stay aligned with pictureList: choice 0 recognizes the front image, choice 1 the
     * back.
     */
    String[] items = {"正面识别", "反面识别"};
    /**
     * Static list that this class only clears after a JPG share.
     */
    public static List<File> imageFiles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcardeite_main);
        initViews();
    }

    /**
     * Requires an IDCardPictures under the "idcard" extra; without it the first getPositivePath
     * call throws before any view is set up.
     */
    private void initViews() {

        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        pictures = (IDCardPictures) getIntent().getSerializableExtra("idcard");
        // A missing extra gives -1, so only the exact value 181 takes the decodeSampledBitmap
        // branch and anything else loads through loadBitmapFromPath.
        int post = getIntent().getIntExtra("post", -1);
        pictureList.add(pictures.getPositivePath());
        pictureList.add(pictures.getReversePath());
        if (post==181){
            positiveBitmap = BitmapLoader.decodeSampledBitmap(pictures.getPositivePath());
            reverseBitmap = BitmapLoader.decodeSampledBitmap(pictures.getReversePath());
        }else {
            positiveBitmap = BitmapLoader.loadBitmapFromPath(pictures.getPositivePath(), this);
            reverseBitmap = BitmapLoader.loadBitmapFromPath(pictures.getReversePath(), this);
        }

        ImageView zhengmian = findViewById(R.id.zhengmian);
        assert positiveBitmap != null;
        //切个圆角

        positiveRoundBitmap = roundBitmap(positiveBitmap,26);
        // The rounded copies, not the originals, are what every later compose, save and print
        // uses; the originals are kept only so onDestroy can recycle them.
        zhengmian.setImageBitmap(positiveRoundBitmap);
        ImageView fanmian = findViewById(R.id.fanmian);

        assert reverseBitmap != null;
        reverseRoundBitmap = roundBitmap(reverseBitmap,26);

        fanmian.setImageBitmap(reverseRoundBitmap);

        ImageView backButton = findViewById(R.id.xuanzheqi);
        backButton.setOnClickListener(this);
        TextView editButton = findViewById(R.id.eidt);
        editButton.setOnClickListener(this);

        shuiyin = findViewById(R.id.shuiyin);
        zhenzhang = findViewById(R.id.zhenzhang);
        //水印文字
        TextView watermarkButton = findViewById(R.id.translation);
        watermarkButton.setOnClickListener(this);

        TextView dayin = findViewById(R.id.dayin);
        dayin.setOnClickListener(this);
        TextView save = findViewById(R.id.save);
        save.setOnClickListener(this);
        TextView share = findViewById(R.id.share);
        share.setOnClickListener(this);
        TextView shibie = findViewById(R.id.shibie);
        shibie.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cases not listed fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.xuanzheqi:

                finish();

                break;
            case R.id.save:
                //保存录入
                showInputDialog("请输入命名", 2);
                break;
            case R.id.eidt:
                // Opens the crop screen with the current pictures and closes this screen right
                // away, so editing continues there instead of returning here.
                Intent intent = IDCropActivity.createIntent(IDCardEiteActivity.this, false, pictures);
                startActivityForResult(intent, 100);

                finish();
                break;
            case R.id.share:

                // Builds a bottom action sheet with four buttons: cancel, the JPG and PDF export
                // actions, and a grey title entry.
                PromptDialog promptDialog = new PromptDialog(this);
                promptDialog.getDefaultBuilder().touchAble(true).round(3f).loadingDuration(3000L);
                PromptButton cancelButton = new PromptButton("取消", null);
                cancelButton.setTextColor(Color.parseColor("#1E78FF"));
                cancelButton.setTextSize(18f);

                PromptButton titleButton = new PromptButton("导出", null);
                // The title entry keeps the sheet open when tapped, so it works only as a header.
                titleButton.setDismissAfterClick(false);
                titleButton.setTextColor(Color.parseColor("#969696"));
                titleButton.setTextSize(15f);

                //JPG图片
                PromptButton jpgButton = new PromptButton("JPG图片", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // The spinner is shown before the worker starts and hidden on the UI
                        // thread when it finishes; onDestroy reads this visibility to tell that
                        // work is still in progress.
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //合并
                                composeBitmap = composeA4Page(positiveRoundBitmap, reverseRoundBitmap, true);
                                // If the watermark was never set, the plain page is exported; with
                                // a watermark, the new composite replaces composeBitmap.
                                if (watermarkBitmap != null) {
                                    composeBitmap = mergeBitmaps(composeBitmap, watermarkBitmap);
                                }

                                //生成存储绝对路径
                                // Fixed file name, so each JPG export overwrites the previous one.
                                String bitmapName = new StringBuffer().append(CameraPaths.cameraDirPath).append("WildmaIDCardCamera")
                                        .append(".").append("combineBitmap.jpg").toString();
                                // The share step that follows reads the file at this path, so the
                                // save has to complete on the worker before switching to the UI
                                // thread.
                                BitmapSaver.saveBitmap(composeBitmap, bitmapName, Bitmap.CompressFormat.JPEG);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        ShareHelper.shareImage(IDCardEiteActivity.this , bitmapName);
                                        // Clearing happens after the share intent is launched, on
                                        // the UI thread.
                                        imageFiles.clear();
                                    }
                                });

                            }
                        }).start();

                    }
                });
                jpgButton.setTextColor(Color.parseColor("#00AF78"));
                jpgButton.setTextSize(15f);

                //PDF图片
                PromptButton pdfButton = new PromptButton("PDF图片", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // The toast appears right away on the UI thread, before the worker begins
                        // building the PDF.
                        Toast.makeText(IDCardEiteActivity.this, "PDF图片", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                            //合并
                                composeBitmap = composeA4Page(positiveRoundBitmap, reverseRoundBitmap, true);
                                if (watermarkBitmap != null) {
                                    composeBitmap = mergeBitmaps(composeBitmap, watermarkBitmap);
                                }

                                //生成存储绝对路径
                                String bitmapName = new StringBuffer().append(CameraPaths.cameraDirPath).append("WildmaIDCardCamera")
                                        .append(".").append("combineBitmap.jpg").toString();
                                BitmapSaver.saveBitmap(composeBitmap, bitmapName, Bitmap.CompressFormat.JPEG);
                                // Appended after the two face paths, so the PDF pages come out as
                                // front, back, then the composed page.
                                pictureList.add(bitmapName);

                                // A new scan path is taken on every export; any exception from
                                // createImagePdf replaces it with null so the UI branch below
                                // reports the failure.
                                pdfPath = ShareHelper.getScanFilePath("pdf");
                            try {
                                PdfCreator.createImagePdf(pdfPath, pictureList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                pdfPath = null;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //只移除合并图，保留正反面路径供识别使用
                                    pictureList.remove(bitmapName);
                                    progressBar.setVisibility(View.GONE);
                                    // pdfPath is static and written by the worker just before this
                                    // post, so the value read here is the one from this export.
                                    if (pdfPath == null) {
                                        Toast.makeText(IDCardEiteActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ShareHelper.shareImage(IDCardEiteActivity.this , pdfPath);
                                    }
                                }
                            });

                        }
                    }).start();

                    }
                });
                pdfButton.setTextColor(Color.parseColor("#00AF78"));
                pdfButton.setTextSize(15f);

                promptDialog.getAlertDefaultBuilder().textSize(15f).textColor(Color.parseColor("#00AF78"));

                // The empty title plus the title button give the sheet a header line above the
                // cancel, JPG and PDF choices.
                promptDialog.showAlertSheet("", true, cancelButton, jpgButton, pdfButton, titleButton);

                break;
            case R.id.translation:

                // Mode 1 makes showInputDialog treat the entered text as watermark text instead of
                // a save name.
                showInputDialog("请输入文字", 1);


                break;
            //打印
            case R.id.dayin:
                // Composition runs off the UI thread, but PrintHelper has to be started from the
                // UI thread, hence the runOnUiThread hop below.
                progressBar.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                            // Same page as the exports: both rounded faces on a 595 by 842 white
                            // page, then the watermark stretched over it when one exists.
                            composeBitmap = composeA4Page(positiveRoundBitmap, reverseRoundBitmap, true);
                            if (watermarkBitmap != null){
                                composeBitmap = mergeBitmaps(composeBitmap, watermarkBitmap);
                            }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    PrintHelper printHelper = new PrintHelper(IDCardEiteActivity.this);
                                    // SCALE_MODE_FIT scales the whole page so it fits on the paper
                                    // without cropping.
                                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                                    //打印
                                    printHelper.printBitmap("droids.jpg - test print", composeBitmap);
                            }
                        });

                    }
                }).start();

                break;
            //身份证信息识别
            case R.id.shibie:
                //识别确认
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A single-choice list with no item preselected (-1); tapping an item starts
                // recognition at once, with no separate confirm button.
                builder.setTitle("正反面选择")
                        .setIcon(R.drawable.ic_shenfenzhengzhengmian)
                        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                progressBar.setVisibility(View.VISIBLE);
                                // which is 0 or 1 and indexes pictureList directly, which works
                                // only because the PDF export removes its temporary third entry
                                // again.
                                OcrHelper.recognizeImage(IDCardEiteActivity.this, pictureList.get(which), new OcrHelper.OcrCallback() {
                                    @Override
                                    public void onOcrResult(String result, String path) {
                                        // The callback may arrive on any thread, so the spinner
                                        // and the activity launch are posted to the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                // The recognized text and the image path travel to
                                                // EditTextActivity as one ScanningPictures extra,
                                                // alongside the "shenfenbiao" marker value 175.
                                                ScanningPictures picture = new ScanningPictures();
                                                picture.setPicturesPath(path);
                                                picture.setText(result);
                                                Intent intent = new Intent();
                                                intent.putExtra("pictures", picture);
                                                intent.putExtra("shenfenbiao", 175);
                                                intent.setClass(IDCardEiteActivity.this, EditTextActivity.class);
                                                startActivity(intent);
                                            }
                                        });

                                    }
                                });
                                // The chooser closes right away while recognition continues in the
                                // background with the spinner showing.
                                dialog.dismiss();
                            }
                        });
                AlertDialog chooser = builder.create();
                chooser.show();
                break;
        }
    }



    //关于合并图片
    public static Bitmap mergeBitmaps(Bitmap a, Bitmap b) {
        // Returns null when either input is null or recycled, so callers that reassign
        // composeBitmap from this get null in that case.
        Bitmap compose = null;
        if (a != null && !a.isRecycled() && b != null && !b.isRecycled()) {
            // Copying gives a mutable ARGB_8888 bitmap to draw on and leaves a unchanged.
            compose = a.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(compose);
            Rect base = new Rect(0, 0, a.getWidth(), a.getHeight());

            Rect decor = new Rect(0, 0, b.getWidth(), b.getHeight());

            // b is stretched to fill all of a; for example a 1080 by 1500 watermark drawn onto a
            // 595 by 842 page is scaled to 595 by 842, changing its aspect ratio if the two
            // differ.
            canvas.drawBitmap(b, decor, base, null);

        }
        return compose;
    }


    //Drawable转Bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) { // 取 drawable 的长宽
        // Drawables with no intrinsic size report -1, which makes createBitmap throw, so this
        // suits bitmap-backed drawables such as the watermark.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight(); // 取 drawable 的颜色格式
        System.out.println("Drawable转Bitmap");
        // Only a fully opaque drawable gets the smaller RGB_565 format; any transparency keeps an
        // alpha channel through ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would have nothing to draw into; matching them to the bitmap
        // size copies it one to one.
        drawable.setBounds(0, 0, w, h); // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }


    //圆角图片
    public static Bitmap roundBitmap(Bitmap bitmap, float pixelRoundRadius) {
        // Same size as the input with an alpha channel, so the cut-off corners can be transparent.
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(roundBitmap);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        // Starts from fully transparent pixels so that everything outside the rounded rectangle
        // stays clear.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);

        // The colour only matters as an opaque mask; its exact RGB never reaches the output.
        canvas.drawRoundRect(rectF, pixelRoundRadius, pixelRoundRadius, paint);

        // SRC_IN keeps source pixels only where the mask already has alpha, so the image shows
        // inside the rounded rectangle and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Source and destination rects are equal, so the image is copied without scaling, with
        // corners cut using the given radius in pixels on both axes.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundBitmap;
    }

    // 把正反面缩放后上下排列到一张白色A4大小(595*842)的图片上
    public static Bitmap composeA4Page(Bitmap top, Bitmap bottom, boolean shadow) {
        Bitmap compose = null;
        if (top != null && !top.isRecycled() && bottom != null && !bottom.isRecycled()) {
            // Both faces are forced to 240 by 151 without filtering, whatever their original size
            // or aspect ratio.
            top = Bitmap.createScaledBitmap(top, 240, 151, false);
            bottom = Bitmap.createScaledBitmap(bottom, 240, 151, false);
            // Returns null if either input is null or recycled, and the page is built only when
            // both are usable.
            compose = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
            compose.eraseColor(Color.parseColor("#FFFFFF"));
            Canvas canvas = new Canvas(compose);
            // Horizontal offset (595 - 240) / 2 = 177; vertical centre (842 - 151) / 2 = 345, so
            // the top face starts at y 249 and the bottom one below at 441, leaving a 41 pixel gap
            // between them.
            canvas.drawBitmap(top, (compose.getWidth() - top.getWidth()) / 2, (compose.getHeight() - top.getHeight()) / 2 - 96, null);
            canvas.drawBitmap(bottom, (compose.getWidth() - bottom.getWidth()) / 2, (compose.getHeight() - bottom.getHeight()) / 2 + 96, null);
        }
        return compose;
    }


    // MARK: - 生成水印图片
    public static Bitmap createWatermarkBitmap(Context context, String watermark, int width, int height, boolean  flag) {
        float textSz;
        float marginSz;
        // flag true gives 18sp text with a 25dp gap; false triples both to 54sp and 75dp, so the
        // grid keeps the same proportions at a larger scale.
        if (flag) {
            textSz = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
            marginSz = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        } else {
            textSz = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 54, context.getResources().getDisplayMetrics());
            marginSz = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources().getDisplayMetrics());
        }

        // The square side is the larger dimension times the square root of 2, e.g. 1000 gives
        // 1414, so the square still covers the view after the -45 degree rotation; the int product
        // overflows for sides above 32767.
        int squareSize = (width > height)
                ? (int) Math.sqrt(width * width * 2)
                : (int) Math.sqrt(height * height * 2);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();
        paint.setTextSize(textSz);
        // The measured text box sets the grid spacing below, so a longer text gives wider columns.
        paint.getTextBounds(watermark, 0, watermark.length(), bounds);

        int txtW = bounds.width();
        int txtH = bounds.height();

        Bitmap bitmap = null;
        try {
            // ARGB_4444 halves memory against ARGB_8888 while keeping the alpha needed for the
            // faint text.
            bitmap = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(Color.BLACK);
            // Alpha 25 out of 255 draws black text at roughly ten percent opacity.
            paint.setAlpha(25);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            if (width > height) {
                // Shifts the origin so that, after the -45° rotation, the square still overlaps
                // the view. For example, width 1000 gives squareSize 1414 and a translate of (-414 -
                // margin, 414 + margin).
                canvas.translate((width - squareSize - marginSz), ((squareSize - width) + marginSz));
            } else {
                canvas.translate((height - squareSize - marginSz), ((squareSize - height) + marginSz));
            }
            canvas.rotate(-45f);

            int col;
            // i is an int, so each += with the float margin truncates; with txtW 100 and margin
            // 50.0 the columns sit at 0, 150, 300 and so on.
            for (int i = 0; i <= squareSize; i += txtW + marginSz) {
                col = 0;
                // Rows step by the text height plus the margin, and col counts rows within the
                // current column so alternating rows can be told apart.
                for (int j = 0; j <= squareSize; j += marginSz + txtH, col++) {
                    // Odd rows are shifted right by half the text width, giving a staggered brick
                    // pattern instead of straight columns.
                    if ((col % 2) == 0) {
                        canvas.drawText(watermark, i, j, paint);
                    } else {
                        canvas.drawText(watermark, i + (txtW / 2), j, paint);
                    }
                }
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
        } catch (OutOfMemoryError e) {
            // When memory runs out, a partly drawn bitmap is recycled and null is returned, which
            // createWatermarkDrawable passes on as a null drawable.
            if ((bitmap != null) && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }

    // MARK: - 利用水印图片创建平铺体
    public static Drawable createWatermarkDrawable(Context context, String watermark, int width, int height, boolean  flag) {
        Bitmap bitmap = createWatermarkBitmap(context, watermark, width, height, flag);
        Drawable drawable = null;
        if (bitmap != null) {
            // REPEAT in both directions tiles the bitmap when the view is larger than it, and
            // dithering smooths the low-depth ARGB_4444 pixels.
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            ((BitmapDrawable) drawable).setDither(true);
        }
        return drawable;
    }




    public void viewToBitmap(View view) {
        //创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view
                .getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        //利用bitmap生成画布
        Canvas canvas = new Canvas(bitmap);
        //把view中的内容绘制在画布上
        view.draw(canvas);
    }

    //录入
    public void showInputDialog(String title, final int mode) {
        // A new dialog is created on each call and kept in editDialog so onDestroy can dismiss
        // whichever one is current.
        editDialog = new EditDialog(this);
        editDialog.setTitle(title);
        editDialog.setYesButton("确定", new EditDialog.ConfirmListener() {
            @Override
            public void onConfirm(final String text) {
                // Empty text only shows a toast; the dialog stays open because dismiss is reached
                // only in the else branch.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(IDCardEiteActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                }else {
                    // Mode 1 builds a watermark and mode 2 saves everything; any other mode just
                    // closes the dialog.
                    if (mode == 1) {
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {


                                // Sized from shuiyin's current layout size. The same drawable is
                                // shown on screen and, converted to watermarkBitmap, merged into later
                                // exports.
                                watermarkDrawable = createWatermarkDrawable(IDCardEiteActivity.this, text, shuiyin.getWidth(), shuiyin.getHeight(), true);
                                assert watermarkDrawable != null;

                                // The bitmap copy is what the save, share and print paths merge,
                                // while the drawable itself is only for the on-screen preview.
                                watermarkBitmap = drawableToBitmap(watermarkDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                            progressBar.setVisibility(View.GONE);

                                            // Views may only be touched on the UI thread, so the
                                            // background is set here rather than on the worker.
                                            shuiyin.setBackgroundDrawable(watermarkDrawable);

                                    }
                                });

                            }
                        }).start();

                    } else if (mode == 2) {
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //合并
                                    composeBitmap = composeA4Page(positiveRoundBitmap, reverseRoundBitmap, true);
                                // The saved page gets the same composition as the exports, with
                                // the watermark merged when present.
                                if (watermarkBitmap != null) {
                                    composeBitmap = mergeBitmaps(composeBitmap, watermarkBitmap);
                                }


                            //生成存储绝对路径
                            String timeName = TimeFileUtils.getTimePrefix() + "eitePicturePath.jpg";
                            // Each name starts with a time prefix from TimeFileUtils, so repeated
                            // saves don't overwrite each other, unlike the fixed JPG export name.
                            String eiteBitmapPath = new StringBuffer().append(CameraPaths.cameraDirPath).append("WildmaIDCardCamera")
                                    .append(".").append(timeName).toString();
                            BitmapSaver.saveBitmap(composeBitmap, eiteBitmapPath, Bitmap.CompressFormat.JPEG);



                            //生成存储绝对路径
                            String positiveTimeName = TimeFileUtils.getTimePrefix() + "idCardFrontCrop.jpg";
                            String positiveCropBitmapPath = new StringBuffer().append(CameraPaths.cameraDirPath).append("WildmaIDCardCamera")
                                    .append(".").append(positiveTimeName).toString();
                            // The rounded faces are saved as separate files so the stored record
                            // points at cropped copies rather than the original input paths.
                            BitmapSaver.saveBitmap(positiveRoundBitmap, positiveCropBitmapPath, Bitmap.CompressFormat.JPEG);



                            // 生成存储绝对路径
                            String reverseTimeName = TimeFileUtils.getTimePrefix() + "idCardBackCrop.jpg";
                            String reverseCropBitmapPath = new StringBuffer().append(CameraPaths.cameraDirPath).append("WildmaIDCardCamera")
                                    .append(".").append(reverseTimeName).toString();
                            BitmapSaver.saveBitmap(reverseRoundBitmap, reverseCropBitmapPath, Bitmap.CompressFormat.JPEG);


                            // The record links the three new files to the user's name text and the
                            // current time, starting unselected.
                            IDCardPictures iDCardPictures = new IDCardPictures();
                            iDCardPictures.setPositivePath(positiveCropBitmapPath);
                            iDCardPictures.setReversePath(reverseCropBitmapPath);
                            iDCardPictures.setEitePicturePath(eiteBitmapPath);
                            iDCardPictures.setName(text);
                            iDCardPictures.setTimer(TimeFileUtils.getCurrentTime());
                            iDCardPictures.setSelected(false);
                            // save() returns whether the record was stored; the result is captured
                            // so the UI thread can choose the toast.
                            boolean isSuccess = iDCardPictures.save();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    if (isSuccess) {
                                        Toast.makeText(IDCardEiteActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(IDCardEiteActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            }
                        }).start();

                    }

                    // Reached for every non-empty input in any mode; the background work started
                    // above continues after the dialog closes.
                    editDialog.dismiss();
                }
            }
        });
        // Cancel only closes the dialog and changes no state.
        editDialog.setNoButton("取消", new EditDialog.CancelListener() {
            @Override
            public void onCancel() {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    @Override
    protected void onDestroy() {
        // A worker still running (its progress bar shows) goes on with the bitmaps it uses, so
        // those are then left to the GC.
        boolean working = progressBar != null && progressBar.getVisibility() == View.VISIBLE;
        // working must be read before this line hides the spinner, otherwise it would always be
        // false.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Dismissing a dialog that may still be showing keeps it from outliving its window.
        if (editDialog != null) {
            editDialog.dismiss();
        }
        //回收
        if (positiveBitmap != null) positiveBitmap.recycle();
        if (reverseBitmap != null) reverseBitmap.recycle();
        // The originals are always recycled, but the watermark, composite and rounded bitmaps are
        // kept when a worker may still read them.
        if (watermarkBitmap != null && !working) watermarkBitmap.recycle();
        if (composeBitmap != null && !working) composeBitmap.recycle();
        if (positiveRoundBitmap != null && !working) positiveRoundBitmap.recycle();
        if (reverseRoundBitmap != null && !working) reverseRoundBitmap.recycle();
        super.onDestroy();
    }
}
