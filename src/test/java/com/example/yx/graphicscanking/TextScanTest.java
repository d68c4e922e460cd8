/*
 * Drives the text-scan flow end to end under Robolectric with native graphics. A picture comes
 * from the gallery or the camera into CropActivity. Its OK button runs recognition and hands the
 * text to EditTextActivity, which stores the named result through LitePal. The recognise helper is
 * the shared tail of both intake tests: it checks the animated scan band in a screenshot before it
 * reads the editor intent. Host supplies the generated pictures, the media shadow and the dialog
 * and intent helpers.
 */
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.MediaScan.class)
public class TextScanTest {
    /**
     * The two lines drawn into every test picture. Recognition is expected to return them joined
     * with "\n" plus a trailing "\n", giving "HELLO WORLD\nSCAN TEXT 42\n".
     */
    private static final String[] LINES = {"HELLO WORLD", "SCAN TEXT 42"};
    private final Application app = RuntimeEnvironment.getApplication();

    private CropActivity crop(Intent intent) {
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    /**
     * Reads the width of the bitmap the crop view holds, which shows both that the picture arrived
     * and which way it is turned.
     */
    private int width(CropActivity crop) {
        ImageView view = crop.findViewById(R.id.iv_crop);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** OK: the crop shows under the scan line while the OCR runs, then the text opens in the editor. */
    private String recognise(CropActivity crop, String screen) throws Exception {
        // Clears the queue so the only started activity left afterwards is the one OK launches,
        // not the picker or camera intent queued earlier.
        shadowOf(crop).clearNextStartedActivities();
        crop.findViewById(R.id.btn_ok).performClick();
        // Runs the main-looper work the click posted, so the scan overlay is on screen before any
        // frames are drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // A few frames of the scan line moving down, then a screenshot (the OCR is still working).
        View decor = crop.getWindow().getDecorView();
        // An off-screen canvas the size of the window. Drawing into it repeatedly advances the
        // scan-line animation without showing anything.
        Canvas frames = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            decor.draw(frames);
        }
        Bitmap shot = BitmapFactory.decodeFile(Screens.shoot(crop, screen).getPath());
        View mask = crop.findViewById(R.id.masked);
        int[] at = new int[2];
        mask.getLocationInWindow(at);
        // Counts pixels inside the masked view whose blue channel exceeds red by more than 40,
        // which is the bluish band. Black text on a light ground gives almost none of these, so a
        // count above 5000 shows the band is drawn.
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
        // The editor intent is read only after the screenshot, so the band is checked while
        // recognition is still in flight.
        Intent next = Host.nextStarted(crop);
        assertEquals(EditTextActivity.class.getName(), next.getComponent().getClassName());
        return Host.shownText(next);
    }

    @Test
    public void galleryPictureIsTurnedCroppedAndRecognised() throws Exception {
        File jpeg = Host.picture(new File(app.getFilesDir(), "gallery.jpg"), 900, 400, 70, LINES);
        Host.addGallery();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scan_album).performClick();
        // The album button starts CropActivity, and CropActivity itself starts the ACTION_PICK
        // request checked below.
        CropActivity crop = crop(shadowOf(main).getNextStartedActivity());
        IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals(900, width(crop));
        // zuoxuan swaps the bitmap's width and height, turning 900 into 400, and youxuan swaps
        // them back. One tap of each therefore returns the picture to its original orientation.
        crop.findViewById(R.id.zuoxuan).performClick();
        assertEquals(400, width(crop));
        crop.findViewById(R.id.youxuan).performClick();
        assertEquals(900, width(crop));

        assertEquals(String.join("\n", LINES) + "\n", recognise(crop, "scan-gallery"));
    }

    @Test
    public void cameraPhotoIsRecognised() throws Exception {
        MainActivity main = Host.tapHome(R.id.scan_camera);
        // Tapping the camera button first asks for permissions, and the requested list must
        // include CAMERA before any capture intent starts.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // Grants the request and answers the capture with a 900 by 400 picture of LINES, after
        // which MainActivity starts the crop screen.
        Host.answerCamera(main, 900, 400, 70, LINES);

        CropActivity crop = crop(shadowOf(main).getNextStartedActivity());
        assertEquals(900, width(crop));
        assertEquals(String.join("\n", LINES) + "\n", recognise(crop, "scan-camera"));
    }

    /** A second tap while the first request is pending is cancelled by Android; the first answer goes on. */
    @Test
    public void secondTapWhilePermissionsAreAskedIsCancelled() {
        // Both taps happen before any answer, so two permission requests overlap. A single granted
        // answer must still lead to a capture intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scan_camera).performClick();
        main.findViewById(R.id.scan_camera).performClick();
        Host.answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cancelEndsCancelled() {
        Host.addGallery();
        CropActivity crop = crop(CropActivity.createIntent(app, true, new File(app.getFilesDir(), "x.jpg")));
        IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        // A cancelled pick finishes the crop screen with RESULT_CANCELED rather than leaving it
        // open with an empty crop view.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        // A fresh screen, this time left through its own cancel button, must end the same way.
        crop = crop(CropActivity.createIntent(app, true, new File(app.getFilesDir(), "x.jpg")));
        crop.findViewById(R.id.btn_cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void editedTextIsSavedWithAPictureOfItsOwn() throws Exception {
        File cropped = Host.picture(new File(app.getCacheDir(), "bitmap/picture.jpg"), 900, 400, 70, LINES);
        ScanningPictures scan = new ScanningPictures();
        scan.setPicturesPath(cropped.getPath());
        // The stored text is the raw recognition JSON. The editor turns each words entry into one
        // line ending in "\n", so the single entry here shows as "HELLO WORLD\n".
        scan.setText("{\"words_result\":[{\"words\":\"HELLO WORLD\"}],\"words_result_num\":1}");
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class,
                new Intent(app, EditTextActivity.class).putExtra("pictures", scan)).setup().get();
        EditText content = edit.findViewById(R.id.ctv_content);
        assertEquals("HELLO WORLD\n", content.getText().toString());
        content.setText("HELLO EDITED");

        edit.findViewById(R.id.save).performClick();
        // An empty name is refused with the 请输入内容 toast, the dialog stays open and no row is
        // written.
        Dialog dialog = Host.name("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, LitePal.findAll(ScanningPictures.class).size());

        Host.name("page one");
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        List<ScanningPictures> rows = LitePal.findAll(ScanningPictures.class);
        assertEquals(1, rows.size());
        assertEquals("page one", rows.get(0).getName());
        assertEquals("HELLO EDITED", rows.get(0).getText());
        // The saved record points at its own copy of the picture: the path differs from the cache
        // file, but the bytes are identical.
        File own = new File(rows.get(0).getPicturesPath());
        assertNotEquals(cropped, own);
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(own.toPath()));
    }
}
