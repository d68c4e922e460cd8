package com.example.yx.graphicscanking.idCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.model.IDCardPictures;
import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.ui.EditTextActivity;
import com.example.yx.graphicscanking.ui.MainActivity;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Job 7: the ID card from the home screen's camera button to the editor's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {IDCardFlowTest.MediaScan.class, IDCardFlowTest.DeviceGetBitmap.class, IDCardFlowTest.PrintService.class})
public class IDCardFlowTest {
    private String frontPath;
    private String backPath;

    /**
     * Robolectric's MediaStore.Images.Media.getBitmap hands back a blank 100x100 bitmap without
     * reading the Uri; a device decodes the file. This runs the framework's own getBitmap.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return Reflector.reflector(Media.class).getBitmap(resolver, uri);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface Media {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }

    /** The print service's part: takes the job. */
    @Implements(PrintManager.class)
    public static class PrintService {
        static String job;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attrs) {
            job = name;
            attributes = attrs;
            return null;
        }
    }

    /** The device's media scan: a camera's file:// output (apps below R) becomes a MediaStore Uri. */
    @Implements(MediaStore.class)
    public static class MediaScan {
        static final List<File> files = new ArrayList<>();

        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            files.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
        }
    }

    @Before
    public void mounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The camera app's part: a picture with a line of words in the file the Uri stands for. */
    private void answerCamera(Activity main, String words) throws IOException {
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(2000, 1260, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(160);
        new Canvas(picture).drawText(words, 150, 700, paint);
        try (FileOutputStream stream = new FileOutputStream(MediaScan.files.get((int) ContentUris.parseId(out)))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Home: ID card button, the user grants the permissions, the camera answers front then back. */
    private IDCropActivity cropScreen() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_card).performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(main.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(2, asked, new int[asked.length]);
        answerCamera(main, "FRONT CARD");
        answerCamera(main, "BACK CARD");
        Intent crop = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        IDCardPictures card = (IDCardPictures) crop.getSerializableExtra("extra_cropped_file");
        frontPath = card.getPositivePath();
        backPath = card.getReversePath();
        IDCropActivity activity = Robolectric.buildActivity(IDCropActivity.class, crop).setup().visible().get();
        idle();
        return activity;
    }

    private Intent editorIntent() throws IOException {
        IDCropActivity crop = cropScreen();
        crop.findViewById(R.id.btn_ok).performClick();
        return shadowOf(crop).getNextStartedActivity();
    }

    private static IDCardEiteActivity editor(Intent intent) {
        IDCardEiteActivity activity = Robolectric.buildActivity(IDCardEiteActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the worker's answer is there (up to 60 s). */
    private static <T> T await(Supplier<T> answer) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 1200 && (value = answer.get()) == null; i++) {
            idle();
            Thread.sleep(50);
        }
        assertNotNull(value);
        return value;
    }

    private static void dialogInput(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText(text);
        dialog.findViewById(R.id.yes).performClick();
    }

    /** Taps the action sheet's button with these words. */
    private static void tapSheet(String words) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static File shared(Activity activity) throws InterruptedException {
        Intent chooser = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void cropScreenShowsBothPagesCropsAndOpensEditor() throws IOException {
        IDCropActivity crop = cropScreen();
        RecyclerView pages = crop.findViewById(R.id.rc_view);
        assertEquals(2, pages.getAdapter().getItemCount());
        assertNotNull(((ImageView) pages.getChildAt(0)).getDrawable());
        assertEquals("1/2页", ((TextView) crop.findViewById(R.id.shubiao)).getText().toString());

        crop.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, crop.findViewById(R.id.iv_crop).getVisibility());
        assertEquals(View.GONE, pages.getVisibility());
        crop.findViewById(R.id.btn_ok).performClick();
        // The crop of the sampled front (1000x630) replaced the 2000x1260 photo.
        assertEquals(1000, BitmapFactory.decodeFile(frontPath).getWidth());
        assertEquals(2000, BitmapFactory.decodeFile(backPath).getWidth());

        crop.findViewById(R.id.btn_ok).performClick();
        Intent edit = shadowOf(crop).getNextStartedActivity();
        assertEquals(IDCardEiteActivity.class.getName(), edit.getComponent().getClassName());
        IDCardPictures card = (IDCardPictures) edit.getSerializableExtra("idcard");
        assertEquals(frontPath, card.getPositivePath());
        assertEquals(backPath, card.getReversePath());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void editorRoundsBothSidesAndLaysTheWatermark() throws Exception {
        IDCardEiteActivity editor = editor(editorIntent());
        for (int id : new int[] {R.id.zhengmian, R.id.fanmian}) {
            Bitmap side = ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(2000, side.getWidth());
            assertEquals(0, Color.alpha(side.getPixel(0, 0)));
            assertEquals(255, Color.alpha(side.getPixel(20, side.getHeight() / 2)));
        }
        editor.findViewById(R.id.translation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialogInput("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialogInput("COPY");
        assertFalse(dialog.isShowing());
        View shuiyin = editor.findViewById(R.id.shuiyin);
        BitmapDrawable watermark = (BitmapDrawable) await(shuiyin::getBackground);
        assertEquals((int) Math.sqrt(2.0 * shuiyin.getHeight() * shuiyin.getHeight()), watermark.getBitmap().getWidth());
    }

    @Test
    public void saveWritesThreePicturesAndARecord() throws Exception {
        IDCardEiteActivity editor = editor(editorIntent());
        editor.findViewById(R.id.save).performClick();
        dialogInput("ZHANG");
        assertEquals("保存成功", await(ShadowToast::getTextOfLatestToast));
        List<IDCardPictures> rows = LitePal.findAll(IDCardPictures.class);
        assertEquals(1, rows.size());
        assertEquals("ZHANG", rows.get(0).getName());
        assertEquals(595, BitmapFactory.decodeFile(rows.get(0).getEitePicturePath()).getWidth());
        assertEquals(2000, BitmapFactory.decodeFile(rows.get(0).getPositivePath()).getWidth());
        assertEquals(2000, BitmapFactory.decodeFile(rows.get(0).getReversePath()).getWidth());
    }

    @Test
    public void exportSharesTheA4PageAsJpgAndThreePagesAsPdf() throws Exception {
        IDCardEiteActivity editor = editor(editorIntent());
        editor.findViewById(R.id.translation).performClick();
        dialogInput("COPY");
        await(editor.findViewById(R.id.shuiyin)::getBackground);
        editor.findViewById(R.id.share).performClick();
        tapSheet("JPG图片");
        Bitmap page = BitmapFactory.decodeFile(shared(editor).getPath());
        assertEquals(842, page.getHeight());
        int marked = 0; // the faint text above the front card
        for (int x = 0; x < 595; x++) {
            marked += Color.red(page.getPixel(x, 100)) < 245 ? 1 : 0;
        }
        assertTrue(marked > 0);

        editor.findViewById(R.id.share).performClick();
        tapSheet("PDF图片");
        PdfReader pdf = new PdfReader(shared(editor).getPath());
        assertEquals(3, pdf.getNumberOfPages());
        pdf.close();
    }

    @Test
    public void printHandsTheA4PageToThePrintService() throws Exception {
        IDCardEiteActivity editor = editor(editorIntent());
        PrintService.job = null;
        editor.findViewById(R.id.dayin).performClick();
        assertEquals("droids.jpg - test print", await(() -> PrintService.job));
        assertTrue(PrintService.attributes.getMediaSize().isPortrait());
    }

    @Test
    public void recogniseBackOpensItsText() throws Exception {
        IDCardEiteActivity editor = editor(editorIntent());
        editor.findViewById(R.id.shibie).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent result = await(() -> shadowOf(editor).getNextStartedActivity());
        assertEquals(EditTextActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(backPath, ((ScanningPictures) result.getSerializableExtra("pictures")).getPicturesPath());
        EditTextActivity text = Robolectric.buildActivity(EditTextActivity.class, result).setup().get();
        String words = ((EditText) text.findViewById(R.id.ctv_content)).getText().toString();
        assertTrue(words, words.contains("BACK CARD"));
    }

    @Test
    public void editGoesBackToCropAndBackCloses() throws Exception {
        Intent intent = editorIntent();
        IDCardEiteActivity editor = editor(intent);
        editor.findViewById(R.id.eidt).performClick();
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(IDCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(backPath, ((IDCardPictures) crop.getSerializableExtra("extra_cropped_file")).getReversePath());
        assertTrue(editor.isFinishing());

        IDCardEiteActivity again = editor(intent);
        again.findViewById(R.id.xuanzheqi).performClick();
        assertTrue(again.isFinishing());
    }
}
