/*
 * Shows one bank-card image in a horizontal preview list and lets the user crop it in place before
 * passing it on. The path arrives in a BankCardPictures extra, and when fromAlbum is true the
 * gallery picker opens first and its pick overwrites that file. The cancel button toggles isCrop:
 * entering crop mode hides the list and loads the current file into the crop view, and OK in crop
 * mode writes the crop back over the same file. OK outside crop mode hands the first path to
 * BankCardEiteActivity and closes this screen. currentIndex, set by the scroll listener, picks the
 * file each step uses.
 */
package com.example.yx.graphicscanking.bankcard;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.adapter.ImagePreviewAdapter;
import com.example.yx.graphicscanking.guanggao.BannerAdHelper;
import com.example.yx.graphicscanking.model.BankCardPictures;
import com.example.yx.graphicscanking.ui.BaseActivity;
import com.miui.zeus.mimo.sdk.MimoSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

@SuppressWarnings("deprecation")
public class BankCropActivity extends BaseActivity implements View.OnClickListener {

    TextView rotateButton;
    ImageView okButton;
    CropImageView cropView;
    ImageView cancelButton;
    private TextView shubiao;

    private RecyclerView rc_view;
    /**
     * Index into imagePaths of the page last reported by the scroll listener. It starts at 0 and
     * picks the file that is loaded, cropped and overwritten.
     */
    private int currentIndex;
    private ImagePreviewAdapter previewAdapter;
    private boolean isCrop = false;
    private List<String> imagePaths = new ArrayList<>();
    boolean fromAlbum;


    /**
     * onCreate reads both extras back under these same keys, the pictures object through
     * getSerializableExtra.
     */
    public static Intent createIntent(Context context, boolean fromAlbum,BankCardPictures bankCardPictures) {
        Intent intent = new Intent(context, BankCropActivity.class);
        intent.putExtra("extra_from_album", fromAlbum);
        intent.putExtra("extra_cropped_file", bankCardPictures);
        return intent;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcrop);
        shubiao = findViewById(R.id.shubiao);
        // Without the extra, the default true opens the gallery picker.
        fromAlbum = getIntent().getBooleanExtra("extra_from_album", true);
        // The intent must carry this extra, since its path is read at once; that path becomes the
        // only entry of imagePaths.
        BankCardPictures bankCardPictures = (BankCardPictures) getIntent().getSerializableExtra("extra_cropped_file");
        imagePaths.add(bankCardPictures.getBankcardPath());
        rc_view = findViewById(R.id.rc_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_view.setLayoutManager(layoutManager);
        // Each scroll sets currentIndex to the first visible page and updates the label, e.g. the
        // first of one page reads 1/1页.
        rc_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                currentIndex = layoutManager.findFirstVisibleItemPosition();
                int total = layoutManager.getItemCount();
                String pageLabel = (currentIndex + 1) + "/" + total + "页";
                shubiao.setText(pageLabel);
            }
        });
        previewAdapter = new ImagePreviewAdapter(this, imagePaths);
        previewAdapter.setListener(new ImagePreviewAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
            }
        });
        rc_view.setAdapter(previewAdapter);
        cropView = findViewById(R.id.iv_crop);
        // The crop view stays hidden until the cancel button switches into crop mode.
        cropView.setVisibility(View.GONE);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        rotateButton = findViewById(R.id.btn_xuanzhuan);
        rotateButton.setOnClickListener(this);


        // Comes after the views are found because loadCurrentImage needs cropView in place.
        openImageSource();

        LinearLayout banner = findViewById(R.id.banner);
        BannerAdHelper.createBannerAd(banner, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner made in onCreate is shown only once the Mimo SDK reports ready; otherwise
        // nothing is shown here.
        if(MimoSdk.isSdkReady()){
            BannerAdHelper.showBannerAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity tears down.
        BannerAdHelper.destroyBannerAd();
        super.onDestroy();
    }




    @Override
    protected void onStop() {
        // Matches the crop view's visibility to isCrop when the screen stops.
        cropView.setVisibility(isCrop ? View.VISIBLE : View.GONE);
        super.onStop();
    }

    /**
     * 从相册选择图片，或者加载当前图片
     */
    private void openImageSource() {
        if (fromAlbum) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // When no app can handle the pick intent, nothing starts and the preview keeps the
            // passed-in file.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // 200：从相册选择
                startActivityForResult(intent, 200);
            }
        } else {
            // The file came with the intent, so it is decoded straight into the crop view.
            loadCurrentImage();
        }
    }


    /**
     * 加载当前图片
     */
    private void loadCurrentImage() {
        // Two passes: the first reads only the size into options, so calculateSampleSize can
        // choose the down-sampling for the second, real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePaths.get(currentIndex), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(currentIndex), options);
        // If the file can't be decoded, the crop view keeps whatever image it had.
        if (bitmap != null) {
            // Guide lines and the library's automatic scan are turned off before the image is set.
            cropView.setShowGuideLine(false);
            cropView.setAutoScanEnable(false);
            cropView.setImageToCrop(bitmap);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    /**
     * 照相或者从相册选择结束后
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the picker or camera closes this screen as cancelled.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap bitmap = null;
        // 100：拍照，200：从相册选择
        if (requestCode == 100 && new File(imagePaths.get(currentIndex)).exists()) {
            // Decodes the current page file with the same two-pass sampling as loadCurrentImage.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePaths.get(currentIndex), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options);
            bitmap = BitmapFactory.decodeFile(imagePaths.get(currentIndex), options);
        } else if (requestCode == 200 && data != null && data.getData() != null) {
            // A content URI can't be read as a file path, so both passes go through the
            // ContentResolver. The stream is opened twice because the bounds pass has already used
            // up the first one.
            ContentResolver cr = this.getContentResolver();
            Uri uri = data.getData();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream in = cr.openInputStream(uri);
                BitmapFactory.decodeStream(in, new Rect(), options);
                in.close();
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateSampleSize(options);
                in = cr.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, new Rect(), options);
                in.close();
            } catch (IOException e) {
                // An unreadable URI leaves bitmap null, so nothing below changes.
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            // Images from both sources go into the crop view, but only a gallery pick is written
            // to disk.
            cropView.setImageToCrop(bitmap);
            if (requestCode == 200) {
                // The pick replaces the current page's file, which the preview shows and OK
                // hands on.
                saveBitmapToFile(bitmap, new File(imagePaths.get(currentIndex)));
                previewAdapter.refreshPages();
            }
        }
    }

    /**
     * 保存剪切好的图片
     *
     * @param bitmap 图片bitmap
     * @param file   图片文件
     */
    private void saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // This overwrites the file in place as JPEG at quality 100. Write errors are printed
            // and shown as 保存失败.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 计算采样大小
     *
     * @param options BitmapFactory.Options
     * @return 采样大小
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        int sampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        // Divides the longer side by 1000 with integer division, so the factor never shrinks that
        // side below 1000 px. E.g. for 4000×3000 the width is longer and 4000/1000 = 4, while
        // 1999×900 gives 1. An image within 1000 on both sides, or a failed bounds read that
        // leaves the sizes at -1, also gives 1.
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

    /**
     * 点击事件
     *
     * @param view 按键
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // In crop mode OK first leaves crop mode (list back, crop view hidden) and then
                // saves. When canRightCrop is false nothing is written and no message is shown.
                if (isCrop) {
                    rc_view.setNestedScrollingEnabled(false);
                    rc_view.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.GONE);
                    if (cropView.canRightCrop()) {
                        Bitmap bitmap = cropView.crop();
                        if (bitmap != null) {
                            // The crop overwrites the current page's file, the same file the
                            // preview list shows.
                            saveBitmapToFile(bitmap, new File(imagePaths.get(currentIndex)));
                        } else {
                            Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
                        }
                        previewAdapter.refreshPages();
                    }
                    isCrop = false;
                } else {
                    // Outside crop mode OK passes the first page's path to the edit screen under
                    // the key bancard and finishes, so Back won't return here.
                    BankCardPictures bankCardPictures = new BankCardPictures();
                    bankCardPictures.setBankcardPath(imagePaths.get(0));
                    Intent intent = new Intent();
                    intent.setClass(this,BankCardEiteActivity.class);
                    intent.putExtra("bancard",bankCardPictures);
                    startActivity(intent);
                    finish();
                }

                break;

            case R.id.btn_cancel:
                if (isCrop) { // 不进行剪切
                    rc_view.setNestedScrollingEnabled(false);
                    rc_view.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.GONE);
                    isCrop = false;
                } else { // 进行剪切
                    rc_view.setNestedScrollingEnabled(true);
                    rc_view.setVisibility(View.GONE);
                    cropView.setVisibility(View.VISIBLE);
                    // Crop mode always reloads from the file, so it starts from the last saved
                    // crop or pick.
                    loadCurrentImage();
                    isCrop = true;
                }
                break;

            default:
                break;
        }
    }


}
