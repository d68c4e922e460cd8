/*
 * Lets the user review the two sides of an ID card in a horizontal pager, optionally crop or
 * replace the side being shown, and then pass both image paths on to IDCardEiteActivity. The two
 * file paths arrive in the IDCardPictures extra and are kept in imagePaths, and currentPage
 * follows the pager's first visible item. The cancel button switches between the pager and the
 * crop view. OK either saves the crop over the current file or, outside crop mode, forwards both
 * paths. Album picks return through onActivityResult and are written over the current page's file,
 * and a banner ad is shown on resume and destroyed with the activity.
 */
package com.example.yx.graphicscanking.idCard;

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
import android.widget.TextView;
import android.widget.Toast;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.adapter.ImagePreviewAdapter;
import com.example.yx.graphicscanking.guanggao.BannerAdHelper;
import com.example.yx.graphicscanking.model.IDCardPictures;
import com.example.yx.graphicscanking.ui.BaseActivity;
import com.miui.zeus.mimo.sdk.MimoSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

public class IDCropActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index 0 holds the front-side path and index 1 the back-side path; paging, cropping and the
     * final hand-off all reach the files through this list.
     */
    private List<String> imagePaths = new ArrayList<>();
    private RecyclerView pageList;
    private TextView pageIndicator;
    /**
     * Index into imagePaths of the page treated as current; it starts at 0 and changes only when
     * the pager scrolls.
     */
    private int currentPage;
    private ImagePreviewAdapter pageAdapter;
    CropImageView cropView;
    ImageView cancelButton;
    ImageView okButton;
    TextView rotateButton;
    boolean fromAlbum;
    /**
     * True while the crop view is shown in place of the pager; the cancel and OK buttons branch on
     * it.
     */
    private boolean cropMode = false;

    /**
     * Packs the album flag and the card's two paths under the extra keys that onCreate reads; the
     * IDCardPictures must not be null, since onCreate calls its getters directly.
     */
    public static Intent createIntent(Context context, boolean fromAlbum, IDCardPictures idCardPictures) {
        Intent intent = new Intent(context, IDCropActivity.class);
        intent.putExtra("extra_from_album", fromAlbum);
        intent.putExtra("extra_cropped_file", idCardPictures);
        return intent;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcrop);
        pageIndicator = findViewById(R.id.shubiao);
        // Without this extra the activity assumes the album source and opens the picker right
        // away.
        fromAlbum = getIntent().getBooleanExtra("extra_from_album", true);
        IDCardPictures idCardPictures = (IDCardPictures) getIntent().getSerializableExtra("extra_cropped_file");
        imagePaths.add(idCardPictures.getPositivePath());
        imagePaths.add(idCardPictures.getReversePath());
        pageList = findViewById(R.id.rc_view);
        //RecyclerView显示方向
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pageList.setLayoutManager(layoutManager);
        //设置滑动监听
        pageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the first visible item as the current page and shows it one-based over the
                // item count, so with the back side scrolled in and two items the indicator reads
                // 2/2页.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                //改变当前卡位置
                currentPage = layoutManager.findFirstVisibleItemPosition();
                //获取图片总数
                int total = layoutManager.getItemCount();
                //用StringBuilder拼接页码
                StringBuilder stringShow = new StringBuilder();
                stringShow.append(currentPage + 1).append("/").append(total);
                stringShow.append("页");
                pageIndicator.setText(stringShow.toString());
            }

        });
        //适配器设置
        pageAdapter = new ImagePreviewAdapter(this, imagePaths);
        // Page taps do nothing; crop mode is entered from the cancel button instead.
        pageAdapter.setListener(new ImagePreviewAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position) {

            }

        });
        //显示适配
        pageList.setAdapter(pageAdapter);
        cropView = findViewById(R.id.iv_crop);
        // The crop view starts hidden, so the pager is shown first.
        cropView.setVisibility(View.GONE);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        rotateButton = findViewById(R.id.btn_xuanzhuan);
        rotateButton.setOnClickListener(this);
        // Runs before the banner is set up, so in the album case the picker is launched while the
        // activity is still being created.
        openImageSource();
        //广告
        BannerAdHelper.createBannerAd(findViewById(R.id.banner),this);
    }

    @Override
    protected void onStop() {
        // Re-applies the crop view's visibility from cropMode when the activity leaves the screen.
        cropView.setVisibility(cropMode ? View.VISIBLE : View.GONE);
        super.onStop();
    }

    /**
     * With fromAlbum the system picker is launched with request code 200, and if no app can handle
     * it nothing happens. Otherwise page 0 is loaded into the still hidden crop view.
     */
    private void openImageSource() {
        if (fromAlbum) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 200);
            }
        } else {
            loadCropImage();
        }
    }

    private void loadCropImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, so the sample size can be chosen
        // before any pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePaths.get(currentPage), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(currentPage), options);
        // A file that cannot be decoded leaves the crop view showing whatever image it held
        // before.
        if (bitmap != null) {
            cropView.setShowGuideLine(false);
            cropView.setAutoScanEnable(false);
            cropView.setImageToCrop(bitmap);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a dismissed picker, cancels this activity and
        // returns RESULT_CANCELED to its caller.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Bitmap bitmap = null;
            // Request code 100 decodes the current page's file again, and only if that file
            // exists, using the same two-pass sampling as loadCropImage.
            if (requestCode == 100 && new File(imagePaths.get(currentPage)).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePaths.get(currentPage), options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateSampleSize(options);
                bitmap = BitmapFactory.decodeFile(imagePaths.get(currentPage), options);
            } else if (requestCode == 200 && data != null && data.getData() != null) {
                ContentResolver resolver = getContentResolver();
                // 照片的原始资源地址
                Uri originalUri = data.getData();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The content stream is opened twice because the bounds pass uses up the first
                    // one. An IOException leaves bitmap null, so nothing is shown or saved.
                    InputStream in = resolver.openInputStream(originalUri);
                    BitmapFactory.decodeStream(in, new Rect(), options);
                    in.close();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = calculateSampleSize(options);
                    in = resolver.openInputStream(originalUri);
                    bitmap = BitmapFactory.decodeStream(in, new Rect(), options);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A null bitmap from either branch leaves the crop view and the files untouched.
            if (bitmap != null) {
                cropView.setAutoScanEnable(false);
                cropView.setImageToCrop(bitmap);
                if (requestCode == 200) {
                    // The pick replaces the current page's file, which the pager shows and OK
                    // hands on.
                    saveBitmap(bitmap, new File(imagePaths.get(currentPage)));
                    pageAdapter.refreshPages();
                }
            }
        }
    }

    /**
     * Overwrites the file as JPEG at quality 100. An IOException is logged and shown as 保存失败.
     */
    private void saveBitmap(Bitmap bitmap, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks a whole-number downscale from the larger side counted in thousands of pixels. A 4000
     * by 3000 image gives 4000/1000 = 4 and 3000/1000 = 3, so 4. A 1999 by 1500 image still gives
     * 1 because the division truncates.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        int ratioHeight = options.outHeight / 1000;
        int ratioWidth = options.outWidth / 1000;
        int ratio = 1;
        if (options.outHeight > 1000 || options.outWidth > 1000) {
            ratio = ratioHeight > ratioWidth ? ratioHeight : ratioWidth;
        }
        if (ratio < 1) {
            ratio = 1;
        }
        return ratio;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel switches crop mode. Leaving it shows the pager again and drops the crop.
                // Entering it hides the pager and reloads the current page into the crop view.
                if (cropMode) {
                    pageList.setNestedScrollingEnabled(false);
                    pageList.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.GONE);
                    cropMode = false;
                } else {
                    pageList.setNestedScrollingEnabled(true);
                    pageList.setVisibility(View.GONE);
                    cropView.setVisibility(View.VISIBLE);
                    loadCropImage();
                    cropMode = true;
                }
                break;
            case R.id.btn_ok:
                if (cropMode) {
                    pageList.setNestedScrollingEnabled(false);
                    pageList.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.GONE);
                    // When canRightCrop reports false nothing is saved, yet crop mode still ends
                    // and the pager comes back.
                    if (cropView.canRightCrop()) {
                        Bitmap bitmap = cropView.crop();
                        if (bitmap != null) {
                            // The cropped result overwrites the current page's file, and the
                            // adapter is refreshed below so the pager shows it.
                            saveBitmap(bitmap, new File(imagePaths.get(currentPage)));
                        } else {
                            Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
                        }
                        pageAdapter.refreshPages();
                    }
                    cropMode = false;
                } else {
                    //将图片地址放进IDCardPictures
                    IDCardPictures idCardPictures = new IDCardPictures();
                    idCardPictures.setPositivePath(imagePaths.get(0));
                    idCardPictures.setReversePath(imagePaths.get(1));
                    Intent intent = new Intent();
                    intent.setClass(this, IDCardEiteActivity.class);
                    intent.putExtra("idcard", idCardPictures);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The banner is shown only once the Mimo SDK reports ready.
        if (MimoSdk.isSdkReady()) {
            BannerAdHelper.showBannerAd();
        }
    }
    @Override
    protected void onDestroy() {
        // The banner is released before super.onDestroy runs.
        BannerAdHelper.destroyBannerAd();
        super.onDestroy();
    }
}
