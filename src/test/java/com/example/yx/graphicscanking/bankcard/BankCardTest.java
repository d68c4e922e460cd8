package com.example.yx.graphicscanking.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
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
import com.example.yx.graphicscanking.docutil.ZanPathStore;
import com.example.yx.graphicscanking.model.BankCardPictures;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {BankCardTest.DeviceMediaStore.class, BankCardTest.PrintService.class})
public class BankCardTest {
    private static final String NUMBER = "6222 0212 3456 7890";

    /** MediaStore's own getBitmap: Robolectric's shadow of it answers a blank 100x100 bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) {
            return reflector(MediaReflector.class).getBitmap(cr, uri);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver cr, Uri uri);
    }

    /** The host's print service: takes the job the app hands over. */
    @Implements(PrintManager.class)
    public static class PrintService {
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attrs) {
            adapter = documentAdapter;
            attributes = attrs;
            return null;
        }
    }

    /** The device's media store: for a target below R, a file:// EXTRA_OUTPUT is scanned into a content Uri. */
    public static class MediaProvider extends ContentProvider {
        final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            files.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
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

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PrintService.adapter = null;
    }

    /** A photo of a card: 2000x1260, black bold text on white. */
    private static void drawCard(OutputStream out, String number) throws IOException {
        Bitmap card = Bitmap.createBitmap(2000, 1260, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(card);
        canvas.scale(2, 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(72);
        canvas.drawText("中国银行", 60, 140, paint);
        if (number != null) {
            canvas.drawText(number, 40, 350, paint);
        }
        canvas.drawText("DEBIT", 60, 540, paint);
        card.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** 识别, then the text screen it opens: the text shown there. */
    private static String recognise(BankCardEiteActivity editor) throws InterruptedException {
        editor.findViewById(R.id.shibie).performClick();
        EditTextActivity text = Robolectric.buildActivity(EditTextActivity.class, nextStarted(editor)).setup().get();
        return ((EditText) text.findViewById(R.id.ctv_content)).getText().toString();
    }

    private static void sheetClick(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Home, bank card button, permissions granted, the camera answers: the crop screen. */
    private static BankCropActivity openCrop() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bank_card).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).getNextStartedActivity(); // the system's permission dialog
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        drawCard(main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), NUMBER);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BankCropActivity.class, crop).setup().visible().get();
    }

    private static BankCardEiteActivity openEditor() throws Exception {
        return openEditor(openCrop());
    }

    private static BankCardEiteActivity openEditor(BankCropActivity crop) {
        crop.findViewById(R.id.btn_ok).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivity();
        shadowOf(crop).clearNextStartedActivities(); // the camera's intent, answered
        BankCardEiteActivity activity = Robolectric.buildActivity(BankCardEiteActivity.class, editor).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog confirmName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText(name);
        dialog.findViewById(R.id.yes).performClick();
        return dialog;
    }

    @Test
    public void cropScreenShowsThePageAndWritesTheCropOverTheFile() throws Exception {
        BankCropActivity crop = openCrop();
        String photo = ZanPathStore.loadZanPath(crop);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/1页", ((TextView) crop.findViewById(R.id.shubiao)).getText().toString());
        assertEquals(1, ((RecyclerView) crop.findViewById(R.id.rc_view)).getChildCount());

        crop.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, crop.findViewById(R.id.iv_crop).getVisibility());
        crop.findViewById(R.id.btn_ok).performClick();
        // The crop (the stand-in crops the whole picture, decoded at half size) is written over the photo.
        assertEquals(1000, BitmapFactory.decodeFile(photo).getWidth());
        assertFalse(crop.isFinishing());

        crop.findViewById(R.id.btn_ok).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(BankCardEiteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, ((BankCardPictures) editor.getSerializableExtra("bancard")).getBankcardPath());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void editorShowsTheRoundedCardAndLaysTheWatermarkOver() throws Exception {
        BankCardEiteActivity editor = openEditor();
        Bitmap card = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.zhengmian)).getDrawable()).getBitmap();
        assertEquals(2000, card.getWidth());
        assertEquals(0, Color.alpha(card.getPixel(0, 0)));
        assertEquals(0, Color.alpha(card.getPixel(1999, 1259)));
        assertEquals(Color.WHITE, card.getPixel(30, 30));

        editor.findViewById(R.id.translation).performClick();
        Dialog dialog = confirmName("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        confirmName("仅供办卡");
        ImageView watermark = editor.findViewById(R.id.shuiyin);
        idleUntil(() -> watermark.getBackground() != null);
        Bitmap tile = ((BitmapDrawable) watermark.getBackground()).getBitmap();
        int side = (int) Math.sqrt(2.0 * Math.pow(Math.max(watermark.getWidth(), watermark.getHeight()), 2));
        assertEquals(side, tile.getWidth());
    }

    @Test
    public void saveWritesThePageTheCardAndARecord() throws Exception {
        BankCardEiteActivity editor = openEditor();
        editor.findViewById(R.id.save).performClick();
        confirmName("工资卡");
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        List<BankCardPictures> rows = LitePal.findAll(BankCardPictures.class);
        assertEquals(1, rows.size());
        assertEquals("工资卡", rows.get(0).getName());
        Bitmap page = BitmapFactory.decodeFile(rows.get(0).getEitePicturePath());
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());
        assertEquals(2000, BitmapFactory.decodeFile(rows.get(0).getBankcardPath()).getWidth());
    }

    @Test
    public void exportWritesAndSharesTheJpgAndThePdf() throws Exception {
        BankCardEiteActivity editor = openEditor();
        editor.findViewById(R.id.share).performClick();
        sheetClick("JPG图片");
        Intent jpg = nextStarted(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, jpg.getAction());
        Uri jpgUri = jpg.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(842, BitmapFactory.decodeFile(jpgUri.getPath()).getHeight());

        editor.findViewById(R.id.share).performClick();
        sheetClick("PDF图片");
        Intent pdf = nextStarted(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdfUri = pdf.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pdfUri.getPath().endsWith(".pdf"));
        assertEquals(1, new PdfReader(pdfUri.getPath()).getNumberOfPages());
    }

    @Test
    public void printHandsTheA4PageToThePrintService() throws Exception {
        BankCardEiteActivity editor = openEditor();
        editor.findViewById(R.id.dayin).performClick();
        idleUntil(() -> PrintService.adapter != null);
        Bitmap page = ReflectionHelpers.getField(PrintService.adapter, "mBitmap");
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());
        assertEquals(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT, PrintService.attributes.getMediaSize());
    }

    @Test
    public void recogniseShowsNumberTypeAndBankOrTheServiceError() throws Exception {
        assertEquals("卡号：6222021234567890\n类型：Debit\n发卡行：中国银行", recognise(openEditor()));

        // A picture with no card number, opened as the history opens a saved card.
        File photo = new File(Environment.getExternalStorageDirectory(), "nonumber.jpg");
        drawCard(new FileOutputStream(photo), null);
        BankCardPictures card = new BankCardPictures();
        card.setBankcardPath(photo.getPath());
        Intent open = new Intent().putExtra("bancard", card);
        String shown = recognise(Robolectric.buildActivity(BankCardEiteActivity.class, open).setup().get());
        assertTrue(shown, shown.startsWith("未识别到银行卡号"));
    }

    @Test
    public void editGoesBackToTheCropScreenAndBackCloses() throws Exception {
        BankCardEiteActivity editor = openEditor();
        editor.findViewById(R.id.eidt).performClick();
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(BankCropActivity.class.getName(), crop.getComponent().getClassName());
        assertFalse(crop.getBooleanExtra("extra_from_album", true));
        assertEquals(ZanPathStore.loadZanPath(editor), ((BankCardPictures) crop.getSerializableExtra("extra_cropped_file")).getBankcardPath());
        assertTrue(editor.isFinishing());

        BankCardEiteActivity again = openEditor(Robolectric.buildActivity(BankCropActivity.class, crop).setup().get());
        again.findViewById(R.id.xuanzheqi).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void a4PageCentresTheCardScaledTo240x151() {
        Bitmap card = Bitmap.createBitmap(480, 302, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.RED);
        Bitmap page = BankCardEiteActivity.toA4Page(card, true);
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());
        assertEquals(Color.RED, page.getPixel(177, 345));
        assertEquals(Color.WHITE, page.getPixel(176, 344));
        assertEquals(Color.RED, page.getPixel(416, 495));
        assertEquals(Color.WHITE, page.getPixel(417, 496));
    }

    @Test
    public void overlayIsStretchedOverTheWholeBaseWhichStaysUnchanged() {
        Bitmap base = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.WHITE);
        Bitmap overlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        new Canvas(overlay).drawRect(0, 0, 5, 5, new Paint());
        Bitmap result = BankCardEiteActivity.overlayBitmap(base, overlay);
        assertEquals(Color.BLACK, result.getPixel(280, 400));
        assertEquals(Color.WHITE, result.getPixel(310, 440));
        assertEquals(Color.BLACK, result.getPixel(0, 0));
        assertEquals(Color.WHITE, base.getPixel(0, 0));
    }
}
