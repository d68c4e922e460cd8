/*
 * Starts each scan flow and routes the camera's answers. Album goes straight to CropActivity. The
 * three camera flows go through takePhoto, which checks permissions, makes an empty target file,
 * stores its path through ZanPathStore and opens the camera with a request code. onActivityResult
 * loads that stored path and dispatches on the code: a text photo goes to CropActivity, an ID card
 * needs two shots in a row, and a bank card goes to BankCropActivity.
 */
package com.example.yx.graphicscanking.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.bankcard.BankCropActivity;
import com.example.yx.graphicscanking.docutil.FileUtils;
import com.example.yx.graphicscanking.docutil.TimeFileUtils;
import com.example.yx.graphicscanking.docutil.ZanPathStore;
import com.example.yx.graphicscanking.idCard.CameraPaths;
import com.example.yx.graphicscanking.idCard.IDCropActivity;
import com.example.yx.graphicscanking.model.BankCardPictures;
import com.example.yx.graphicscanking.model.IDCardPictures;

import java.io.File;

/**
 * Home screen: text from the gallery or a camera photo, ID card (front, then back), bank card and
 * history.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_TEXT_PHOTO = 1;
    private static final int REQUEST_ID_FRONT = 2;
    private static final int REQUEST_ID_BACK = 3;
    private static final int REQUEST_BANK_CARD = 4;
    /**
     * All three must be granted before any camera flow starts, because the photo is written to a
     * file path.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Set by the front shot and read by the back shot. It is saved with the instance state because
     * the activity can be recreated while the camera app is in front.
     */
    private String idFrontPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.scan_album).setOnClickListener(this);
        findViewById(R.id.scan_camera).setOnClickListener(this);
        findViewById(R.id.id_card).setOnClickListener(this);
        findViewById(R.id.bank_card).setOnClickListener(this);
        findViewById(R.id.history).setOnClickListener(this);
        if (savedInstanceState != null) {
            idFrontPath = savedInstanceState.getString("idFrontPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("idFrontPath", idFrontPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_album:
                // The album flow gets a fresh path with no file yet, and true; camera photos
                // arrive in onActivityResult with false and their existing file.
                startActivity(CropActivity.createIntent(this, true, newPhotoFile()));
                break;
            case R.id.scan_camera:
                takePhoto(REQUEST_TEXT_PHOTO);
                break;
            case R.id.id_card:
                takePhoto(REQUEST_ID_FRONT);
                break;
            case R.id.bank_card:
                takePhoto(REQUEST_BANK_CARD);
                break;
            case R.id.history:
                startActivity(new Intent(this, HistoryRecordActivity.class));
                break;
        }
    }

    private File newPhotoFile() {
        return new File(CameraPaths.cameraDirPath + TimeFileUtils.getTimePrefix() + ".jpg");
    }

    /**
     * The camera writes into a new file whose path is kept, so the answer can be matched to it.
     * Without the permissions, they are asked for and the request code brings the user back here.
     */
    private void takePhoto(int requestCode) {
        // False means the permissions were missing and have been requested; the flow restarts from
        // onRequestPermissionsResult with the same code.
        if (!PermissionHelper.requestPermissions(this, requestCode, CAMERA_PERMISSIONS)) {
            return;
        }
        File photo = newPhotoFile();
        // Makes the file and its folders so the camera app has a target to write into.
        FileUtils.prepareFile(photo);
        // onActivityResult reads back a single stored path, so each answer is matched to the most
        // recent takePhoto call.
        ZanPathStore.saveZanPath(photo.getAbsolutePath(), this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return; // cancelled: Android's answer to a request made while another is pending
        }
        // One denied permission stops the flow; nothing is retried until the user taps again.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "需要相机和存储权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The permission request used the camera request code, so this resumes exactly the flow
        // that asked: a code of 2 starts the front shot.
        takePhoto(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot ends its flow here. A cancelled back shot leaves idFrontPath set until
        // the next front shot overwrites it.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = ZanPathStore.loadZanPath(this);
        switch (requestCode) {
            case REQUEST_TEXT_PHOTO:
                startActivity(CropActivity.createIntent(this, false, new File(path)));
                break;
            case REQUEST_ID_FRONT:
                idFrontPath = path;
                takePhoto(REQUEST_ID_BACK);
                break;
            case REQUEST_ID_BACK:
                IDCardPictures idCard = new IDCardPictures();
                idCard.setPositivePath(idFrontPath);
                idCard.setReversePath(path);
                startActivity(IDCropActivity.createIntent(this, false, idCard));
                break;
            case REQUEST_BANK_CARD:
                BankCardPictures bankCard = new BankCardPictures();
                bankCard.setBankcardPath(path);
                startActivity(BankCropActivity.createIntent(this, false, bankCard));
                break;
        }
    }
}
