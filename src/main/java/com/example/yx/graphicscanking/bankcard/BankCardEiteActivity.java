/*
 * Shows a bank card image, loaded from the BankCardPictures extra "bancard" and given rounded
 * corners, and offers watermarking, printing, saving, sharing as JPG or PDF, and text recognition.
 * cropBitmap is the source for every output. Print, save and share each call toA4Page and then, if
 * watermarkBitmap has been built, overlayBitmap, and keep the composed page in combinedBitmap. A
 * watermark only shows up in later exports, because watermarkBitmap is set when the watermark
 * dialog is confirmed. Heavy work runs on plain threads while progressBar is visible, and results
 * come back through runOnUiThread before any view is touched.
 */
package com.example.yx.graphicscanking.bankcard;

import android.content.Context;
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
import com.example.yx.graphicscanking.idCard.CameraPaths;
import com.example.yx.graphicscanking.model.BankCardPictures;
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
 * Handles every button on the screen itself: onClick dispatches on the view id, and the text-input
 * dialog is shared by the watermark and save actions.
 */
public class BankCardEiteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * originalBitmap is decoded from the card file; cropBitmap is a new rounded-corner bitmap
     * drawn from it and is the image every export starts from.
     */
    private Bitmap originalBitmap,cropBitmap;

    private BankCardPictures pictures;
    /**
     * Stays null until a watermark text is confirmed, and while null each export uses the bare A4
     * page.
     */
    private Bitmap watermarkBitmap;
    /**
     * Reassigned by every print, save and share worker, and read back in that worker's UI
     * runnable, so it holds the page from the most recent run.
     */
    private Bitmap combinedBitmap;
    /**
     * Filled with one JPG path by the PDF export and cleared on the UI thread once that export
     * finishes, so each PDF is built from a single page.
     */
    List<String> imagePaths=new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance of this activity; here it is only cleared after a
     * JPG share.
     */
    public static  List<File> tempFiles = new ArrayList<>();
    private Drawable watermarkDrawable;
    private ImageView watermarkView;
    private EditDialog editDialog;
    private LinearLayout stampLayout;
    /**
     * Static; the PDF worker sets it to the output path, or to null when PDF creation throws, and
     * the UI runnable checks it to pick the toast or the share.
     */
    public static String pdfPath;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcardeite_main);
        initViews();
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        Intent intent = getIntent();
        pictures = (BankCardPictures) intent.getSerializableExtra("bancard");
        // A missing "post" extra reads as -1. Only the value 181 picks the sampled decode; any
        // other value loads through loadBitmapFromPath.
        int post = intent.getIntExtra("post", -1);
        if (post==181){
            // 按降低后的分辨率加载
            originalBitmap = BitmapLoader.decodeSampledBitmap(pictures.getBankcardPath());
        }else {
            originalBitmap= BitmapLoader.loadBitmapFromPath(pictures.getBankcardPath(),this);
        }
        ImageView cardView =findViewById(R.id.zhengmian);
        assert originalBitmap != null;
        // The corner radius is 26 pixels of the decoded bitmap, so it looks smaller on a large
        // photo than on a sampled one.
        cropBitmap = toRoundedBitmap(originalBitmap,26);
        cardView.setImageBitmap(cropBitmap);
        ImageView xuanzheqi =findViewById(R.id.xuanzheqi);
        xuanzheqi.setOnClickListener(this);
        TextView editButton = findViewById(R.id.eidt);
        editButton.setOnClickListener(this);
        watermarkView = findViewById(R.id.shuiyin);
        stampLayout = findViewById(R.id.zhenzhang);
        TextView watermarkButton = findViewById(R.id.translation);
        watermarkButton.setOnClickListener(this);
        TextView printButton = findViewById(R.id.dayin);
        printButton.setOnClickListener(this);
        TextView saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        TextView shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        TextView recognizeButton = findViewById(R.id.shibie);
        recognizeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one button wired up in initViews; ids with no case do nothing.
        switch (v.getId()){
            case R.id.xuanzheqi:
                finish();
                break;
            case R.id.eidt:
                // Opens BankCropActivity with the current pictures and request code 100, then
                // closes this screen at once.
                startActivityForResult(BankCropActivity.createIntent(BankCardEiteActivity.this, false, pictures), 100);
                finish();
                break;
            case R.id.translation:
                // Type 1 in showInputDialog builds the watermark from the entered text.
                showInputDialog("请输入文字",1);
                break;
            case R.id.dayin:
                // The progress bar is shown before the thread starts; the UI runnable hides it
                // again once the page is ready to print.
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // toA4Page returns null if cropBitmap has been recycled, and overlayBitmap
                        // also returns null when either input is null, so combinedBitmap can end
                        // up null here.
                        combinedBitmap = toA4Page(cropBitmap,true);
                        if (watermarkBitmap!=null) {
                            combinedBitmap = overlayBitmap(combinedBitmap,watermarkBitmap);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                PrintHelper printHelper = new PrintHelper(BankCardEiteActivity.this);
                                // SCALE_MODE_FIT scales the whole 595x842 page into the printable
                                // area without cropping it.
                                printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                                printHelper.printBitmap("droids.jpg - test print", combinedBitmap);
                            }
                        });
                    }
                }).start();
                break;
            case R.id.save:
                // Type 2 in showInputDialog saves the page and the card under the entered name.
                showInputDialog("请输入命名",2);
                break;
            case R.id.share:
                //弹窗选择需要的格式后进行保存并分享
                PromptDialog promptDialog = new PromptDialog(this);
                promptDialog.getDefaultBuilder()
                        .touchAble(true)
                        .round(3.0F)
                        .loadingDuration(3000L);
                PromptButton cancelButton = new PromptButton("取消", null);
                cancelButton.setTextColor(Color.parseColor("#1E78FF"));
                cancelButton.setTextSize(18.0F);

                PromptButton titleButton = new PromptButton("导出", null);
                // The title button does not dismiss the sheet when tapped, so it acts as a header.
                titleButton.setDismissAfterClick(false);
                titleButton.setTextColor(Color.parseColor("#969696"));
                titleButton.setTextSize(15.0F);

                PromptButton pdfButton = new PromptButton("PDF图片", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        Toast.makeText(BankCardEiteActivity.this, "PDF图片", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                combinedBitmap = toA4Page(cropBitmap, true);
                                if (watermarkBitmap != null) {
                                    combinedBitmap = overlayBitmap(combinedBitmap, watermarkBitmap);
                                }
                                    // The JPG and PDF exports both write to this same fixed file
                                    // name, so each export overwrites the previous one.
                                    String outputFileName = new StringBuffer().append(CameraPaths.cameraDirPath)
                                            .append("WildmaIDCardCamera").append(".").append("combineBitmap.jpg").toString();
                                    BitmapSaver.saveBitmap(combinedBitmap, outputFileName,
                                            Bitmap.CompressFormat.JPEG);
                                    // The list gets this single entry, and createImagePdf builds
                                    // the PDF from it.
                                    imagePaths.add(outputFileName);
                                    pdfPath = ShareHelper.getScanFilePath("pdf");
                                    // If PDF creation fails, the error is printed and pdfPath is
                                    // cleared, so the user is told instead of the share running.
                                    try {
                                        PdfCreator.createImagePdf(pdfPath, imagePaths);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        pdfPath = null;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing the list here, after the worker has
                                            // finished with it, keeps the next PDF export from
                                            // including old pages.
                                            imagePaths.clear();
                                            progressBar.setVisibility(View.GONE);
                                            if (pdfPath == null) {
                                                Toast.makeText(BankCardEiteActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
                                            } else {
                                                ShareHelper.shareImage(BankCardEiteActivity.this, pdfPath);
                                            }
                                        }
                                    });
                            }
                        }).start();
                    }
                });
                pdfButton.setTextColor(Color.parseColor("#00AF78"));
                pdfButton.setTextSize(15.0F);

                PromptButton jpgButton = new PromptButton("JPG图片", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same composition as the print and PDF paths: an A4 page with the
                                // card in the middle, then the watermark stretched over it if one
                                // exists.
                                combinedBitmap = toA4Page(cropBitmap, true);
                               if (watermarkBitmap!=null) {
                                   combinedBitmap = overlayBitmap(combinedBitmap,watermarkBitmap);
                                }
                                // Declared final so the UI runnable below can pass it to
                                // shareImage.
                                final String outputFileName = new StringBuffer().append(CameraPaths.cameraDirPath)
                                        .append("WildmaIDCardCamera").append(".").append("combineBitmap.jpg").toString();
                                BitmapSaver.saveBitmap(combinedBitmap, outputFileName,
                                        Bitmap.CompressFormat.JPEG);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        ShareHelper.shareImage(BankCardEiteActivity.this, outputFileName);
                                        tempFiles.clear();
                                    }
                                });
                            }
                        }).start();
                    }
                });
                jpgButton.setTextColor(Color.parseColor("#00AF78"));
                jpgButton.setTextSize(15.0F);

                promptDialog.getAlertDefaultBuilder().textSize(15.0F).textColor(Color.parseColor("#00AF78"));
                // The buttons are passed in the order cancel, JPG, PDF, title, with an empty title
                // string and the boolean set to true.
                promptDialog.showAlertSheet("", true, cancelButton, jpgButton, pdfButton, titleButton);
                break;
            case R.id.shibie:
                progressBar.setVisibility(View.VISIBLE);
                // Recognition reads the card file from its stored path, not cropBitmap, so
                // rounding and watermark do not affect it. The callback switches to the UI thread
                // before it touches views.
                BankCardRecognizer.recognizeBankCardImage(this, pictures.getBankcardPath(), new BankCardRecognizer.RecognizeCallback() {
                    @Override
                    public void onRecognized(final String text, final String picturesPath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Intent intent = new Intent();
                                // A new ScanningPictures carries the recognized text and the image
                                // path returned by the recognizer to EditTextActivity.
                                ScanningPictures pictures=new ScanningPictures();
                                pictures.setPicturesPath(picturesPath);
                                pictures.setText(text);
                                intent.putExtra("pictures", pictures);
                                // Two fixed integer extras, shenfenbiao and yinhangka, are added
                                // as they stand alongside the pictures.
                                intent.putExtra("shenfenbiao",175);
                                intent.putExtra("yinhangka",111);
                                intent.setClass(BankCardEiteActivity.this, EditTextActivity.class);
                                BankCardEiteActivity.this.startActivity(intent);
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Returns null if either bitmap is null or recycled. Otherwise it draws the overlay on a
     * mutable ARGB_8888 copy of the base, leaving both inputs unchanged. The overlay is stretched
     * to the base size without keeping its aspect ratio: a 600x600 watermark on the 595x842 page
     * is squeezed slightly in width and stretched about 1.4 times in height.
     */
    public static Bitmap overlayBitmap(Bitmap baseBitmap, Bitmap overlayBitmap) {
        if (baseBitmap == null || baseBitmap.isRecycled() ||
                overlayBitmap == null || overlayBitmap.isRecycled()) {
            return null;
        }
        // 创建一个新的位图作为结果
        Bitmap resultBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // 创建一个画布，并将结果位图绑定到画布上
        Canvas canvas = new Canvas(resultBitmap);

        // 将叠加位图缩放到底层位图大小后绘制到画布上
        Rect dstRect = new Rect(0, 0,baseBitmap.getWidth(),baseBitmap.getHeight());
        Rect srcRect = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
        canvas.drawBitmap(overlayBitmap, srcRect, dstRect, null);

        return resultBitmap;
    }

    /**
     * Works by masking. An opaque rounded rectangle the size of the image is drawn first. Then the
     * image is drawn with SRC_IN, which keeps source pixels only where the destination is already
     * opaque, so the corners outside the curve stay transparent. Only the rectangle's alpha
     * matters, not the gray color. The input bitmap is not recycled.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap ,float roundPx) {
        // 创建一个和原始图片一样大小的位图
        Bitmap roundCornerImage = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas canvas = new Canvas(roundCornerImage);
        // 创建画笔
        Paint paint = new Paint();
        // 创建一个和原始图片一样大小的矩形
        Rect rect = new Rect(0, 0,bitmap.getWidth(),bitmap.getHeight());
        // Used both as the rounded-rect bounds and as the source and destination rect, so the
        // image is drawn 1:1 with no scaling.
        RectF rectF = new RectF(rect);
        // 去锯齿
        paint.setAntiAlias(true);
        // 画一个和原始图片一样大小的圆角矩形
        canvas.drawARGB(0, 0, 0, 0);
        // Any fully opaque color would give the same mask, because SRC_IN uses only the
        // destination alpha.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx,roundPx, paint);
        // 设置相交模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);//把原图画上去
        return roundCornerImage;
    }

    /**
     * Returns null for a null or recycled bitmap. Otherwise it scales the card to 240x151 with
     * filtering off (nearest-neighbour) and centers it on a white 595x842 page, the size of A4 in
     * points at 72 dpi. Centering uses integer division: x = (595 - 240) / 2 = 177 and y = (842 -
     * 151) / 2 = 345.
     */
    public static Bitmap toA4Page(Bitmap bitmap,boolean orientation) {
        if (bitmap==null||bitmap.isRecycled())return null;
        // 调整位图大小
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 240,151, false);
        // 创建一个A4尺寸的白纸
        Bitmap a4Page = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so the white fill is needed for a
        // printed or JPEG page to show paper white.
        a4Page.eraseColor(Color.parseColor("#FFFFFF"));
        // 将调整大小后的位图绘制到A4白纸上
        Canvas canvas = new Canvas(a4Page);
        int x = (a4Page.getWidth() - resizedBitmap.getWidth()) / 2;
        int y = (a4Page.getHeight() - resizedBitmap.getHeight()) / 2;
        canvas.drawBitmap(resizedBitmap, x, y, null);//居中
        return a4Page;
    }

    // 根据入参决定水印的疏密度
    public static Bitmap createWatermarkBitmap(Context context,String watermark,int w,int h,boolean isCover) {
        // 设置文本字体大小（单位：sp）
        float ziti;
        float jianju;
        float textSize;
        float space;
        if (isCover){
            ziti=18;
            jianju=25;
        }else {
            ziti=54;
            jianju=75;
        }
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                ziti, context.getResources()
                        .getDisplayMetrics());    // 将字体高度转为像素
        space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                jianju, context.getResources()
                        .getDisplayMetrics());  // 文字之间的间隔，转换为像素
        // 生成的图片需要旋转45度，确定图片的宽高
        int srcLength;
        // The square side is the diagonal of a square built on the longer side, so the -45 degree
        // rotated grid still covers the whole area. For w=1000 and h=600: sqrt(1000*1000*2)
        // truncates to 1414.
        if (w > h) {
            srcLength = (int) Math
                    .sqrt((w * w) * 2);
        } else {
            srcLength = (int) Math
                    .sqrt((h * h) * 2);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect textRect = new Rect();
        paint.setTextSize(textSize);
        paint.getTextBounds(watermark, 0, watermark.length(),
                textRect);
        // 获取文字的宽高
        int textWidth = textRect.width();
        // These bounds give the column step (textWidth + space) and the row step (textHeight +
        // space), as well as the half-width shift for odd rows.
        int textHeight = textRect.height();
        Bitmap bmp = null;
        try {
            // ARGB_4444 uses half the memory of ARGB_8888 and still keeps the alpha needed for a
            // transparent background.
            bmp = Bitmap.createBitmap(srcLength,
                    srcLength, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.TRANSPARENT);// 填充背景
            paint.setColor(Color.BLACK);
            // 画笔颜色透明度
            paint.setAlpha((int) (0.1 * 255));
            paint.setDither(true);
            paint.setFilterBitmap(true);
            // 偏移到多出来的区域的中间，之后进行旋转
            if (w > h) {
                // Moves the origin out by the extra length before rotating. For w=1000,
                // srcLength=1414 and gap s, the shift is (-414 - s, 414 + s).
                canvas.translate((w - srcLength
                                - space), (srcLength - w + space));
            } else {
                canvas.translate((h - srcLength
                                - space), (srcLength - h + space));
            }
            // 逆时针旋转45度
            canvas.rotate(-45);
            // 奇数行文字错开半个字宽
            for (int x = 0; x <= srcLength; x = (int) (x + textWidth + space)) {
                int verticalIndex = 0;
                for (int y = 0; y <= srcLength; y = (int) (y + space + textHeight)) {
                    if (verticalIndex++ % 2 == 0) {
                        canvas.drawText(watermark, x, y, paint);
                    } else {
                        canvas.drawText(watermark, x
                                + textWidth / 2, y, paint);
                    }
                }
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError any partly drawn bitmap is recycled and null is returned,
            // so callers must handle null.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
        return bmp;
    }
    /**
     * Wraps the watermark in a BitmapDrawable with REPEAT tiling on both axes, so as a view
     * background it repeats when the view is larger than the bitmap. Returns null when
     * createWatermarkBitmap failed.
     */
    public static Drawable createWatermarkDrawable(Context context,String text,int w,int h,boolean isCover) {
        Bitmap bitmap = createWatermarkBitmap(context,text,w,h,isCover);
        Drawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(context.getResources(),
                    bitmap);
            ((BitmapDrawable) drawable)
                    .setTileModeXY(Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
            ((BitmapDrawable) drawable).setDither(true);
        }
        return drawable;
    }

    /**
     * Draws any drawable into a new bitmap at its intrinsic size. A drawable that reports itself
     * as opaque gets RGB_565; any other gets ARGB_8888, which keeps the watermark's transparency.
     * setBounds is needed because a drawable paints only inside its bounds.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) { // drawable 转换成bitmap
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;        // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把drawable内容画到画布中
        return bitmap;
    }

    /**
     * Needs a measured view; if the measured width or height is 0, Bitmap.createBitmap throws.
     */
    public void viewToBitmap(View view){
        Bitmap bitmap=Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        view.draw(canvas);
    }
    /**
     * Type 1 builds the watermark from the input and type 2 saves the page and card under it. Any
     * other type only closes the dialog. Empty input shows a toast and leaves the dialog open,
     * because dismiss is reached only in the non-empty branch.
     */
    public void showInputDialog(final String title,final int type){
        editDialog = new EditDialog(this);
        editDialog.setTitle(title);
        editDialog.setYesButton("确定", new EditDialog.ConfirmListener() {
            @Override
            public void onConfirm(final String input) {
                if (TextUtils.isEmpty(input)){
                    Toast.makeText(BankCardEiteActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
                }else {
                    if (type==1){
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The size comes from the watermark view, so the bitmap matches
                                // what is shown on screen. overlayBitmap later stretches it over
                                // the whole A4 page. isCover true picks the small, dense text.
                                watermarkDrawable = createWatermarkDrawable(BankCardEiteActivity.this,input,watermarkView.getWidth(),watermarkView.getHeight(),true);
                                assert watermarkDrawable != null;
                                watermarkBitmap = drawableToBitmap(watermarkDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        // The drawable tiles across the view, giving a preview of
                                        // the watermark over the card.
                                        watermarkView.setBackgroundDrawable(watermarkDrawable);
                                    }
                                });
                            }
                        }).start();
                    }else if(type==2){
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The saved page goes through the same composition as print and
                                // share, so it includes the watermark if one has been built.
                                combinedBitmap = toA4Page(cropBitmap, true);
                                if (watermarkBitmap!=null) {
                                    combinedBitmap = overlayBitmap(combinedBitmap, watermarkBitmap);
                                }
                                String pageFileName = TimeFileUtils.getTimePrefix()+"bankeitePicturePath.jpg";
                                String pagePath = new StringBuffer().append(CameraPaths.cameraDirPath).append("WildmaIDCardCamera").append(".").append(pageFileName).toString();
                                BitmapSaver.saveBitmap(combinedBitmap,pagePath,
                                        Bitmap.CompressFormat.JPEG);

                                // Two files are written: the composed page, and the rounded card
                                // without the A4 page or watermark.
                                String cardFileName = TimeFileUtils.getTimePrefix()+"bankCardFrontCrop.jpg";
                                String cardPath = new StringBuffer().append(CameraPaths.cameraDirPath).append("WildmaIDCardCamera").append(".").append(cardFileName).toString();
                                BitmapSaver.saveBitmap(cropBitmap,cardPath,
                                        Bitmap.CompressFormat.JPEG);
                                // A new local record shadows the pictures field, so the record
                                // this screen opened with is left unchanged.
                                BankCardPictures pictures = new BankCardPictures();
                                pictures.setBankcardPath(cardPath);
                                pictures.setEitePicturePath(pagePath);
                                pictures.setName(input);
                                pictures.setTimer(TimeFileUtils.getCurrentTime());
                                pictures.setSelected(false);
                                // The boolean from save() is captured as final so the UI runnable
                                // can choose between the success and failure toast.
                                final boolean saved = pictures.save();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        if (saved){
                                            Toast.makeText(BankCardEiteActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                                        }else {
                                            Toast.makeText(BankCardEiteActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    // Dismisses the dialog right after the worker starts; the progress bar shows
                    // the work is still running.
                    editDialog.dismiss();
                }
            }
        });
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
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (editDialog!=null){
            editDialog.dismiss();
        }
        // originalBitmap and cropBitmap are separate bitmaps, because toRoundedBitmap always
        // allocates a new one, so each one is recycled (cropBitmap only with no worker running).
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        if (watermarkBitmap != null && !working) {
            watermarkBitmap.recycle();
        }
        if (combinedBitmap != null && !working) {
            combinedBitmap.recycle();
        }
        if (cropBitmap != null && !working) {
            cropBitmap.recycle();
        }
        // Called last, after all bitmaps held by this screen have been handled.
        super.onDestroy();
    }
}
