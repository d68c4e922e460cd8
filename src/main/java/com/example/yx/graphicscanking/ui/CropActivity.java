/*
 * Lets the user rotate and crop a photo, then runs text recognition on the crop and opens the
 * result for editing. The photo comes either from an image picker (album mode) or from a file
 * passed in the launch intent. Both routes decode a downsampled copy into the bitmap field and
 * hand it to the crop view. Rotations replace that field; OK crops it, saves the crop to a fixed
 * cache file and shows a scanning mask until the recognition callback starts EditTextActivity. The
 * banner ad is created in onCreate, shown on resume and destroyed with the activity.
 */
package com.example.yx.graphicscanking.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.docutil.BitmapUtils;
import com.example.yx.graphicscanking.docutil.CacheDirectory;
import com.example.yx.graphicscanking.guanggao.BannerAdHelper;
import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.view.MaskView;
import com.miui.zeus.mimo.sdk.MimoSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.pqpo.smartcropperlib.view.CropImageView;

//图片裁切
public class CropActivity extends BaseActivity {

    /**
     * Image currently shown in the crop view; replaced on every load and rotation, and recycled in
     * onDestroy.
     */
    private Bitmap bitmap;
    CropImageView cropImageView;
    /**
     * Read from the launch intent and required; when not in album mode the image is decoded from
     * this file.
     */
    File croppedFile;

    TextView okButton;
    TextView cancelButton;

    /**
     * True means the image is picked from the gallery instead of read from croppedFile.
     */
    boolean fromAlbum;
    private MaskView maskView;

    /**
     * The extra keys here must match the ones read in onCreate; the file travels as a Serializable
     * extra.
     */
    public static Intent createIntent(Context context, boolean fromAlbum, File croppedFile) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("extra_from_album", fromAlbum);
        intent.putExtra("extra_cropped_file", croppedFile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropImageView = findViewById(R.id.iv_crop);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);

        TextView left = findViewById(R.id.zuoxuan);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmap != null) {
                    // The rotated copy replaces bitmap, so later rotations and crops build on it;
                    // guide lines and auto-scan are switched off before each new image, as in
                    // loadImage.
                    final Bitmap rotate = BitmapUtils.rotateBitmap(-90, bitmap);
                    cropImageView.setShowGuideLine(false);
                    cropImageView.setAutoScanEnable(false);
                    cropImageView.setImageToCrop(rotate);
                    bitmap = rotate;
                }
            }
        });

        TextView right = findViewById(R.id.youxuan);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmap != null) {
                    // Same as the left button, with 90 degrees instead of -90.
                    final Bitmap rotate = BitmapUtils.rotateBitmap(90, bitmap);
                    cropImageView.setShowGuideLine(false);
                    cropImageView.setAutoScanEnable(false);
                    cropImageView.setImageToCrop(rotate);
                    bitmap = rotate;
                }
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_CANCELED to the caller without saving anything.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping happens only when the crop view reports a valid selection; otherwise a
                // toast is shown and nothing is saved.
                if (cropImageView.canRightCrop()) {
                    Bitmap cropBitmap = cropImageView.crop();
                    if (cropBitmap != null) {
                        // Writes to the same cache file on every crop, so only the latest crop is
                        // kept on disk.
                        String croppedPath = saveBitmap(cropBitmap, "jpg");
                        // The crop view is hidden and the mask shows the cropped image with a
                        // moving scan line while recognition runs; onStop switches back when the
                        // user leaves for the editor.
                        cropImageView.setVisibility(View.GONE);
                        BitmapDrawable drawable = new BitmapDrawable(cropBitmap);
                        maskView.setVisibility(View.VISIBLE);
                        maskView.setBackground(drawable);
                        maskView.setShowScanLine(true);
                        OcrHelper.recognizeText(CropActivity.this, croppedPath, new OcrHelper.ResultCallback() {
                            @Override
                            public void onOcrResult(final String text, final String path) {
                                // runOnUiThread makes the view change and the activity start run
                                // on the UI thread, whichever thread delivers the result.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        maskView.setShowScanLine(false);
                                        Intent intent = new Intent();
                                        // Passes the recognized text and the saved image path to
                                        // EditTextActivity; this activity is not finished, so
                                        // going back returns to the crop screen.
                                        ScanningPictures scanningPictures = new ScanningPictures();
                                        scanningPictures.setPicturesPath(path);
                                        scanningPictures.setText(text);
                                        intent.putExtra("pictures", scanningPictures);
                                        intent.setClass(CropActivity.this, EditTextActivity.class);
                                        startActivity(intent);
                                    }
                                });

                            }
                        });
                    }
                } else {
                    Toast.makeText(CropActivity.this, "cannot crop correctly", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A missing extra means album mode.
        fromAlbum = getIntent().getBooleanExtra("extra_from_album", true);
        croppedFile = (File) getIntent().getSerializableExtra("extra_cropped_file");
        // Without a file the activity closes at once, and loadImage, setupMaskView and the banner
        // setup are skipped.
        if (croppedFile == null) {
            finish();
        } else {
            loadImage();
            setupMaskView();
            BannerAdHelper.createBannerAd(findViewById(R.id.banner), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is shown only once the ad SDK reports it is ready.
        if (MimoSdk.isSdkReady()) {
            BannerAdHelper.showBannerAd();
        }
    }

    @Override
    protected void onStop() {
        // Resets the screen to crop mode, so returning from the editor shows the crop view instead
        // of the scan mask.
        maskView.setVisibility(View.GONE);
        cropImageView.setVisibility(View.VISIBLE);
        super.onStop();
    }

    private void loadImage() {
        // Album mode starts the picker with request code 200, and the image arrives in
        // onActivityResult; if no app can handle the pick, nothing is loaded.
        if (fromAlbum) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            if (pickIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(pickIntent, 200);
            }
        } else {
            // The first pass reads only the dimensions, and the second decodes with a sample size
            // derived from them, so large photos load at reduced size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(croppedFile.getPath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options);
            bitmap = BitmapFactory.decodeFile(croppedFile.getPath(), options);
            if (bitmap != null) {
                cropImageView.setShowGuideLine(false);
                cropImageView.setAutoScanEnable(false);
                cropImageView.setImageToCrop(bitmap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a dismissed picker, cancels and closes this activity.
        if (resultCode != Activity.RESULT_OK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // Cleared so that, if decoding fails, the earlier image is not passed to the crop view
        // again.
        bitmap = null;
        // Request code 100 needs no work here; only 200, the picker result, is decoded.
        if (requestCode == 100 && croppedFile.exists()) {

        } else if (requestCode == 200) {
            if (data != null && data.getData() != null) {
                ContentResolver resolver = getContentResolver();
                Uri imageUri = data.getData();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The stream is opened a second time below because this bounds-only pass
                    // consumes the first one. Each stream is closed after its pass.
                    InputStream boundsStream = resolver.openInputStream(imageUri);
                    BitmapFactory.decodeStream(boundsStream, new Rect(), options);
                    boundsStream.close();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = calculateSampleSize(options);
                    InputStream imageStream = resolver.openInputStream(imageUri);
                    bitmap = BitmapFactory.decodeStream(imageStream, new Rect(), options);
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap != null) {
            cropImageView.setShowGuideLine(false);
            cropImageView.setAutoScanEnable(false);
            cropImageView.setImageToCrop(bitmap);
        }
    }


    /**
     * type only sets the file extension; the data is always JPEG at quality 100. Returns the
     * absolute path, or null if writing fails.
     */
    private String saveBitmap(Bitmap bitmap, String type) {
        String path = null;
        File file = CacheDirectory.getCacheDir(this, "bitmap");
        if (!file.exists()) {
            file.mkdirs();
        }
        File pictureFile = new File(file, "picture." + type);
        try {
            FileOutputStream foutput = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
            foutput.flush();
            foutput.close();
            path = pictureFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Picks an integer downscale from the larger side: 4000x3000 gives 4000/1000 = 4, 1800x900
     * gives 1, and anything up to 1000 on both sides stays 1. BitmapFactory rounds values that are
     * not powers of two down, so 3 decodes as 2.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (height > 1000 || width > 1000) {
            if (height > width) {
                sampleSize = height / 1000;
            } else {
                sampleSize = width / 1000;
            }
        }
        // Keeps the result at least 1.
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        return sampleSize;
    }

    /**
     * Styles the scanning mask and sizes it from the screen; it stays hidden until OK is pressed.
     */
    private void setupMaskView() {
        maskView = findViewById(R.id.masked);
        maskView.setMaskLineColor(0xFF00ADB5);
        maskView.setShowScanLine(false);
        // The gradient fades from the line color to the same color at zero alpha.
        maskView.setScanGradient(0xFF00ADB5, 0x0000ADB5);
        maskView.setMaskLineWidth(2);
        maskView.setMaskRadius(5);
        maskView.setScanSpeed(6);
        maskView.setScanGradientSpread(80);
        int measureWidth = getResources().getDisplayMetrics().widthPixels;
        int measureHeight = getResources().getDisplayMetrics().heightPixels;
        // Portrait: width is 60% of the screen width, height is that width / 0.63, and the mask
        // moves up by 10% of the screen width; a 1080-wide screen gives 648 by 1028, raised 108.
        // Landscape: height is width * 0.63, e.g. 1152 by 725 on a 1920-wide screen.
        if (measureWidth < measureHeight) {
            maskView.setMaskSize((int) (measureWidth * 0.6f), (int) (measureWidth * 0.6f / 0.63));
            maskView.setMaskOffset(0, -((int) (measureWidth * 0.1)));
        } else {
            maskView.setMaskSize((int) (measureWidth * 0.6f), (int) (measureWidth * 0.6f * 0.63));
        }
        maskView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner and the pixel memory of the current image.
        BannerAdHelper.destroyBannerAd();
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
