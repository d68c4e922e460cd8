package com.example.yx.graphicscanking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.yx.graphicscanking.ui.CropActivity;
import com.example.yx.graphicscanking.ui.EditTextActivity;
import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextScanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host's media store: for an app below API 30 the system turns the camera's file Uri into a
     * content Uri (scan_file), and the camera writes the photo through it into that file.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/file").buildUpon().appendPath(arg).build());
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void addGallery() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private CropActivity crop(Intent intent) {
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private int width(CropActivity crop) {
        ImageView view = crop.findViewById(R.id.iv_crop);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** OK: the crop shows under the scan line while the OCR runs, then the text opens in the editor. */
    private String recognise(CropActivity crop, String screen) throws Exception {
        shadowOf(crop).clearNextStartedActivities();
        crop.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A few frames of the scan line moving down, then a screenshot (the OCR is still working).
        View decor = crop.getWindow().getDecorView();
        Canvas frames = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            decor.draw(frames);
        }
        Bitmap shot = BitmapFactory.decodeFile(Screens.shoot(crop, screen).getPath());
        View mask = crop.findViewById(R.id.masked);
        int[] at = new int[2];
        mask.getLocationInWindow(at);
        int band = 0;
        for (int y = at[1]; y < at[1] + mask.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + mask.getWidth(); x++) {
                int p = shot.getPixel(x, y);
                if ((p & 0xff) - (p >> 16 & 0xff) > 40) {
                    band++;
                }
            }
        }
        assertTrue("no scan band: " + band, band > 5000);
        Scans.waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditTextActivity.class.getName(), next.getComponent().getClassName());
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, next).setup().get();
        return ((EditText) edit.findViewById(R.id.ctv_content)).getText().toString();
    }

    @Test
    public void galleryPictureIsTurnedCroppedAndRecognised() throws Exception {
        File jpeg = Scans.picture(new File(app.getFilesDir(), "gallery.jpg"));
        addGallery();
        MainActivity main = main();
        main.findViewById(R.id.scan_album).performClick();
        CropActivity crop = crop(shadowOf(main).getNextStartedActivity());
        IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals(900, width(crop));
        crop.findViewById(R.id.zuoxuan).performClick();
        assertEquals(400, width(crop));
        crop.findViewById(R.id.youxuan).performClick();
        assertEquals(900, width(crop));

        assertEquals(String.join("\n", Scans.LINES) + "\n", recognise(crop, "scan-gallery"));
    }

    @Test
    public void cameraPhotoIsRecognised() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        MainActivity main = main();
        main.findViewById(R.id.scan_camera).performClick();
        // The user grants the camera and storage permissions.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        shadowOf(main).getNextStartedActivityForResult(); // the system's permission dialog
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(asked);
        main.onRequestPermissionsResult(code, asked, new int[asked.length]);

        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = Scans.picture(new File(app.getCacheDir(), "photo.jpg"));
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        CropActivity crop = crop(shadowOf(main).getNextStartedActivity());
        assertEquals(900, width(crop));
        assertEquals(String.join("\n", Scans.LINES) + "\n", recognise(crop, "scan-camera"));
    }

    @Test
    public void cancelEndsCancelled() {
        addGallery();
        CropActivity crop = crop(CropActivity.createIntent(app, true, new File(app.getFilesDir(), "x.jpg")));
        IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        crop = crop(CropActivity.createIntent(app, true, new File(app.getFilesDir(), "x.jpg")));
        crop.findViewById(R.id.btn_cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void editedTextIsSavedWithAPictureOfItsOwn() throws Exception {
        File cropped = Scans.picture(new File(app.getCacheDir(), "bitmap/picture.jpg"));
        ScanningPictures scan = new ScanningPictures();
        scan.setPicturesPath(cropped.getPath());
        scan.setText("{\"words_result\":[{\"words\":\"HELLO WORLD\"}],\"words_result_num\":1}");
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class,
                new Intent(app, EditTextActivity.class).putExtra("pictures", scan)).setup().get();
        EditText content = edit.findViewById(R.id.ctv_content);
        assertEquals("HELLO WORLD\n", content.getText().toString());
        content.setText("HELLO EDITED");

        edit.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, LitePal.findAll(ScanningPictures.class).size());

        ((EditText) dialog.findViewById(R.id.et_phone)).setText("page one");
        dialog.findViewById(R.id.yes).performClick();
        Scans.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        List<ScanningPictures> rows = LitePal.findAll(ScanningPictures.class);
        assertEquals(1, rows.size());
        assertEquals("page one", rows.get(0).getName());
        assertEquals("HELLO EDITED", rows.get(0).getText());
        File own = new File(rows.get(0).getPicturesPath());
        assertNotEquals(cropped, own);
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(own.toPath()));
    }
}
