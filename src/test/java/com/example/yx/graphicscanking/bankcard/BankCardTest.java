/*
 * Covers the bank-card flow. A camera or album picture enters BankCropActivity, whose OK first
 * writes the crop over the photo and then opens BankCardEiteActivity. The editor shows the rounded
 * card, lays a watermark, saves, exports, prints and recognises. openCrop and openEditor chain
 * these screens the way the app starts them, and the editor's static page and overlay helpers are
 * also tested on bitmaps of their own. External storage is mounted before each test because
 * several tests write and read pictures there. The Host shadows handle media scanning, bitmap
 * loading and printing.
 */
package com.example.yx.graphicscanking.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yx.graphicscanking.Host;
import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.docutil.ZanPathStore;
import com.example.yx.graphicscanking.model.BankCardPictures;
import com.example.yx.graphicscanking.ui.MainActivity;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.MediaScan.class, Host.MediaBitmaps.class, Host.Printer.class})
public class BankCardTest {
    // The card number is drawn into the pictures with spaces, and recognition is expected to
    // return it with the spaces removed.
    private static final String NUMBER = "6222 0212 3456 7890";

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** 识别, then the text screen it opens: the text shown there. */
    private static String recognise(BankCardEiteActivity editor) {
        // shibie starts the text screen, and the recognised summary is read back from that
        // screen's intent.
        editor.findViewById(R.id.shibie).performClick();
        return Host.shownText(Host.nextStarted(editor));
    }

    /** Home, bank card button, permissions granted, the camera answers: the crop screen. */
    private static ActivityController<BankCropActivity> openCrop() throws IOException {
        MainActivity main = Host.tapHome(R.id.bank_card);
        // Every width check below starts from this 2000 by 1260 picture of the bank name, the
        // number and the type on separate lines.
        Host.answerCamera(main, 2000, 1260, 144, "中国银行", NUMBER, "DEBIT");
        Intent crop = shadowOf(main).getNextStartedActivity();
        // visible() attaches the window so that views get laid out and the page list can report
        // its children.
        return Robolectric.buildActivity(BankCropActivity.class, crop).setup().visible();
    }

    private static BankCardEiteActivity openEditor() throws Exception {
        return openEditor(openCrop().get()).get();
    }

    private static ActivityController<BankCardEiteActivity> openEditor(BankCropActivity crop) {
        crop.findViewById(R.id.btn_ok).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivity();
        // Clears the camera intent answered earlier, which still sits in the queue behind the
        // editor intent, so no stale intent is left on the crop screen.
        shadowOf(crop).clearNextStartedActivities(); // the camera's intent, answered
        ActivityController<BankCardEiteActivity> screen = Robolectric.buildActivity(BankCardEiteActivity.class, editor).setup().visible();
        // Lets the editor run the work it posted while starting, before any test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void cropScreenShowsThePageAndWritesTheCropOverTheFile() throws Exception {
        BankCropActivity crop = openCrop().get();
        // The path the camera photo was stored under, as ZanPathStore reports it for this screen.
        String photo = ZanPathStore.loadZanPath(crop);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/1页", ((TextView) crop.findViewById(R.id.shubiao)).getText().toString());
        assertEquals(1, ((RecyclerView) crop.findViewById(R.id.rc_view)).getChildCount());

        // Cancel does not close the crop screen, and the crop view stays visible.
        crop.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, crop.findViewById(R.id.iv_crop).getVisibility());
        // The first OK only writes the crop and keeps the screen open. The second OK, below, hands
        // the same file to the editor and finishes.
        crop.findViewById(R.id.btn_ok).performClick();
        // The crop (the stand-in crops the whole picture, decoded at half size) is written over the photo.
        assertEquals(1000, BitmapFactory.decodeFile(photo).getWidth());
        assertFalse(crop.isFinishing());

        crop.findViewById(R.id.btn_ok).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(BankCardEiteActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the photo's own path under the "bancard" extra, not a new file.
        assertEquals(photo, ((BankCardPictures) editor.getSerializableExtra("bancard")).getBankcardPath());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void cropScreenComingBackInPreviewShowsNoCropView() throws Exception {
        ActivityController<BankCropActivity> screen = openCrop();
        // After a full stop and restart, the screen comes back in preview with the crop view
        // hidden.
        screen.pause().stop().restart().start().resume();
        assertEquals(View.GONE, screen.get().findViewById(R.id.iv_crop).getVisibility());
    }

    @Test
    public void albumPickIsThePictureThatOkHandsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.addGallery();
        BankCardPictures card = new BankCardPictures();
        card.setBankcardPath(Host.picture(new File(app.getFilesDir(), "old.jpg"), 2000, 1260, 144, NUMBER).getPath());
        // Opened as from the album with an existing 2000-wide card, which the pick result must
        // replace.
        BankCropActivity crop = Robolectric.buildActivity(BankCropActivity.class, BankCropActivity.createIntent(app, true, card)).setup().get();
        File picked = Host.picture(new File(app.getFilesDir(), "picked.jpg"), 900, 560, 60, NUMBER);
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        BankCardPictures handed = (BankCardPictures) openEditor(crop).getIntent().getSerializableExtra("bancard");
        // 900 is the picked picture's width, which shows the editor got the picked file rather
        // than old.jpg.
        assertEquals(900, BitmapFactory.decodeFile(handed.getBankcardPath()).getWidth());
    }

    @Test
    public void saveIsWholeWhenTheUserLeavesAtOnce() throws Exception {
        ActivityController<BankCardEiteActivity> screen = openEditor(openCrop().get());
        screen.get().findViewById(R.id.save).performClick();
        Host.name("工资卡");
        // The screen is destroyed straight after naming. The save still finishes and writes the
        // full 2000-wide card.
        screen.pause().stop().destroy();
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2000, BitmapFactory.decodeFile(LitePal.findAll(BankCardPictures.class).get(0).getBankcardPath()).getWidth());
    }

    @Test
    public void editorShowsTheRoundedCardAndLaysTheWatermarkOver() throws Exception {
        BankCardEiteActivity editor = openEditor();
        Bitmap card = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.zhengmian)).getDrawable()).getBitmap();
        assertEquals(2000, card.getWidth());
        // Both far corners are transparent, so the card is drawn with rounded corners, while the
        // point (30, 30) keeps the picture's white ground.
        assertEquals(0, Color.alpha(card.getPixel(0, 0)));
        assertEquals(0, Color.alpha(card.getPixel(1999, 1259)));
        assertEquals(Color.WHITE, card.getPixel(30, 30));

        editor.findViewById(R.id.translation).performClick();
        // An empty watermark text is refused like an empty name: the toast appears and the dialog
        // stays open.
        Dialog dialog = Host.name("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        Host.name("仅供办卡");
        ImageView watermark = editor.findViewById(R.id.shuiyin);
        Host.waitFor(() -> watermark.getBackground() != null);
        Bitmap tile = ((BitmapDrawable) watermark.getBackground()).getBitmap();
        // The tile must be as wide as the diagonal of a square on the view's longer side. For a
        // longer side of 1000, sqrt(2 000 000) truncates to 1414.
        int side = (int) Math.sqrt(2.0 * Math.pow(Math.max(watermark.getWidth(), watermark.getHeight()), 2));
        assertEquals(side, tile.getWidth());
    }

    @Test
    public void saveWritesThePageTheCardAndARecord() throws Exception {
        BankCardEiteActivity editor = openEditor();
        editor.findViewById(R.id.save).performClick();
        Host.name("工资卡");
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        List<BankCardPictures> rows = LitePal.findAll(BankCardPictures.class);
        assertEquals(1, rows.size());
        assertEquals("工资卡", rows.get(0).getName());
        Bitmap page = BitmapFactory.decodeFile(rows.get(0).getEitePicturePath());
        // 595 by 842 is A4 in points at 72 per inch. The edited page is stored at that size, while
        // the card keeps its 2000-pixel original.
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());
        assertEquals(2000, BitmapFactory.decodeFile(rows.get(0).getBankcardPath()).getWidth());
    }

    @Test
    public void exportWritesAndSharesTheJpgAndThePdf() throws Exception {
        BankCardEiteActivity editor = openEditor();
        editor.findViewById(R.id.share).performClick();
        // Picking JPG图片 from the sheet shares the A4 page through a chooser that wraps
        // ACTION_SEND.
        Host.tapSheet("JPG图片");
        Intent jpg = Host.nextStarted(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, jpg.getAction());
        Uri jpgUri = jpg.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(842, BitmapFactory.decodeFile(jpgUri.getPath()).getHeight());

        editor.findViewById(R.id.share).performClick();
        // PDF图片 shares a one-page PDF of the same page.
        Host.tapSheet("PDF图片");
        Intent pdf = Host.nextStarted(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdfUri = pdf.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pdfUri.getPath().endsWith(".pdf"));
        assertEquals(1, new PdfReader(pdfUri.getPath()).getNumberOfPages());
    }

    @Test
    public void printHandsTheA4PageToThePrintService() throws Exception {
        // The print shadow keeps its adapter in a static field, so the field is cleared first; the
        // wait below then only ends on this test's print job.
        Host.Printer.adapter = null;
        BankCardEiteActivity editor = openEditor();
        editor.findViewById(R.id.dayin).performClick();
        Host.waitFor(() -> Host.Printer.adapter != null);
        // mBitmap is the adapter's private bitmap, read by reflection to check that it is the A4
        // page.
        Bitmap page = ReflectionHelpers.getField(Host.Printer.adapter, "mBitmap");
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());
        assertEquals(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT, Host.Printer.attributes.getMediaSize());
    }

    @Test
    public void recogniseShowsNumberTypeAndBankOrTheServiceError() throws Exception {
        // The summary lists the number without spaces, the type as Debit and the bank name, one
        // per line.
        assertEquals("卡号：6222021234567890\n类型：Debit\n发卡行：中国银行", recognise(openEditor()));

        // A picture with no card number, opened as the history opens a saved card.
        File photo = new File(Environment.getExternalStorageDirectory(), "nonumber.jpg");
        // This is the same card without a number line, so recognition must put 未识别到银行卡号 first.
        Host.picture(photo, 2000, 1260, 144, "中国银行", "DEBIT");
        BankCardPictures card = new BankCardPictures();
        card.setBankcardPath(photo.getPath());
        // Only the bancard extra is set, as when a saved card is opened, so no crop screen stands
        // behind this editor.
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
        // eidt reopens the crop screen for the current photo, marked as not from the album, and
        // finishes the editor at the same time.
        assertFalse(crop.getBooleanExtra("extra_from_album", true));
        assertEquals(ZanPathStore.loadZanPath(editor), ((BankCardPictures) crop.getSerializableExtra("extra_cropped_file")).getBankcardPath());
        assertTrue(editor.isFinishing());

        BankCardEiteActivity again = openEditor(Robolectric.buildActivity(BankCropActivity.class, crop).setup().get()).get();
        // xuanzheqi in the reopened editor closes it.
        again.findViewById(R.id.xuanzheqi).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void a4PageCentresTheCardScaledTo240x151() {
        Bitmap card = Bitmap.createBitmap(480, 302, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.RED);
        // The 480 by 302 card is halved to 240 by 151 and centred. Left = (595 - 240) / 2 = 177
        // and top = (842 - 151) / 2 = 345 after truncation, so red fills x 177..416 and y
        // 345..495, and the pixels just outside are white.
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
        // The default paint is opaque black, so the overlay's top-left quarter is black and the
        // rest is transparent.
        new Canvas(overlay).drawRect(0, 0, 5, 5, new Paint());
        Bitmap result = BankCardEiteActivity.overlayBitmap(base, overlay);
        // Stretched to 595 by 842, that quarter covers x below 297.5 and y below 421. So (280,
        // 400) is black and (310, 440) shows the white base.
        assertEquals(Color.BLACK, result.getPixel(280, 400));
        assertEquals(Color.WHITE, result.getPixel(310, 440));
        assertEquals(Color.BLACK, result.getPixel(0, 0));
        // The base keeps its white pixel, which shows the overlay is drawn on a new bitmap rather
        // than on base.
        assertEquals(Color.WHITE, base.getPixel(0, 0));
    }
}
