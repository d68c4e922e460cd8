/*
 * Walks the ID card feature end to end under Robolectric with native graphics. Host helpers tap
 * the home screen's id_card button and answer the camera twice. cropScreen() then starts
 * IDCropActivity with the intent the home screen sent, editorIntent() clicks OK there to get the
 * IDCardEiteActivity intent, and editor() starts and idles that screen. Tests click the editor's
 * buttons and check the files, LitePal rows, toasts, dialogs and intents that follow. cropScreen()
 * must run first in a test, since it fills frontPath, backPath and the cropScreen controller that
 * later checks read.
 */
package com.example.yx.graphicscanking.idCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yx.graphicscanking.Host;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** The ID card from the home screen's camera button to the editor's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {Host.MediaScan.class, Host.MediaBitmaps.class, Host.Printer.class})
public class IDCardFlowTest {
    // Paths of the two camera pictures as the home screen handed them on; a crop writes its result
    // to the same path, so a test decodes the path again after cropping to see the change.
    private String frontPath;
    private String backPath;
    // Kept so a test can drive the crop screen's lifecycle after cropScreen() returns, as the
    // pause-to-resume test does.
    private ActivityController<IDCropActivity> cropScreen;

    @Before
    public void mounted() {
        // Set before any activity is built, so storage reads as mounted for every screen in each
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Home: ID card button, the user grants the permissions, the camera answers front then back. */
    private IDCropActivity cropScreen() throws IOException {
        MainActivity main = Host.tapHome(R.id.id_card);
        Host.answerCamera(main, 2000, 1260, 160, "FRONT CARD");
        Host.answerCamera(main, 2000, 1260, 160, "BACK CARD");
        // Clearing the rest of the queue leaves no stale start for a later getNextStartedActivity
        // on the home screen.
        Intent crop = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        // Both pictures travel in one IDCardPictures under "extra_cropped_file"; their paths are
        // saved before the crop screen can write over the files.
        IDCardPictures card = (IDCardPictures) crop.getSerializableExtra("extra_cropped_file");
        frontPath = card.getPositivePath();
        backPath = card.getReversePath();
        // setup().visible() attaches and lays out the views, and idle() then runs the work the
        // screen queued on the main looper, so the pager already holds its page views when a test
        // reads them.
        cropScreen = Robolectric.buildActivity(IDCropActivity.class, crop).setup().visible();
        idle();
        return cropScreen.get();
    }

    // Clicking OK without btn_cancel first leaves the crop view hidden, so that single click
    // starts the editor with the uncropped pictures; this is why the editor tests still see both
    // sides 2000 pixels wide.
    private Intent editorIntent() throws IOException {
        IDCropActivity crop = cropScreen();
        crop.findViewById(R.id.btn_ok).performClick();
        return shadowOf(crop).getNextStartedActivity();
    }

    private static IDCardEiteActivity editor(Intent intent) {
        // Built from the intent alone, with no controller kept, so the same intent can open a
        // second editor, as the edit test does.
        IDCardEiteActivity activity = Robolectric.buildActivity(IDCardEiteActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Robolectric's paused looper leaves posted tasks queued until idle() runs the ones now
        // due, so every screen set up here is idled before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File shared(Activity activity) {
        Intent chooser = Host.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Uri.getPath() gives the exported file only while the shared Uri is a file: Uri; a
        // content: Uri's path would not name a file.
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void cropScreenShowsBothPagesCropsAndOpensEditor() throws IOException {
        IDCropActivity crop = cropScreen();
        RecyclerView pages = crop.findViewById(R.id.rc_view);
        // Two pages, front then back; the first child already has a drawable because cropScreen()
        // idled the looper, and the counter reads page 1 of 2.
        assertEquals(2, pages.getAdapter().getItemCount());
        assertNotNull(((ImageView) pages.getChildAt(0)).getDrawable());
        assertEquals("1/2页", ((TextView) crop.findViewById(R.id.shubiao)).getText().toString());

        // btn_cancel swaps the pager for the crop view (iv_crop shown, pager gone), and the next
        // OK then crops instead of moving on.
        crop.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, crop.findViewById(R.id.iv_crop).getVisibility());
        assertEquals(View.GONE, pages.getVisibility());
        crop.findViewById(R.id.btn_ok).performClick();
        // The crop of the sampled front (1000x630) replaced the 2000x1260 photo.
        assertEquals(1000, BitmapFactory.decodeFile(frontPath).getWidth());
        // Only the page on show is cropped, so the back keeps its 2000-pixel width.
        assertEquals(2000, BitmapFactory.decodeFile(backPath).getWidth());

        // With the crop done, a second OK starts the editor with the same two paths under "idcard"
        // and finishes the crop screen.
        crop.findViewById(R.id.btn_ok).performClick();
        Intent edit = shadowOf(crop).getNextStartedActivity();
        assertEquals(IDCardEiteActivity.class.getName(), edit.getComponent().getClassName());
        IDCardPictures card = (IDCardPictures) edit.getSerializableExtra("idcard");
        assertEquals(frontPath, card.getPositivePath());
        assertEquals(backPath, card.getReversePath());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void cropScreenComingBackShowsThePagerAlone() throws IOException {
        IDCropActivity crop = cropScreen();
        // Pausing through resuming stands for leaving the screen and coming back; afterwards
        // iv_crop must be hidden so only the pager shows.
        cropScreen.pause().stop().restart().start().resume();
        assertEquals(View.GONE, crop.findViewById(R.id.iv_crop).getVisibility());
    }

    @Test
    public void albumPickIsTheFrontThatOkHandsOn() throws IOException {
        IDCropActivity crop = cropScreen();
        Host.addGallery();
        // A second crop screen built with true asks for a picture with a result request during
        // setup, which the test answers with a 900x560 file.
        Intent album = IDCropActivity.createIntent(crop, true, (IDCardPictures) crop.getIntent().getSerializableExtra("extra_cropped_file"));
        crop = Robolectric.buildActivity(IDCropActivity.class, album).setup().get();
        File picked = Host.picture(new File(crop.getFilesDir(), "picked.jpg"), 900, 560, 60, "PICKED");
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // OK passes the picked picture on as the front, so the front decodes 900 wide rather than
        // 2000.
        crop.findViewById(R.id.btn_ok).performClick();
        IDCardPictures card = (IDCardPictures) shadowOf(crop).getNextStartedActivity().getSerializableExtra("idcard");
        assertEquals(900, BitmapFactory.decodeFile(card.getPositivePath()).getWidth());
    }

    @Test
    public void saveIsWholeWhenTheUserLeavesAtOnce() throws Exception {
        ActivityController<IDCardEiteActivity> screen = Robolectric.buildActivity(IDCardEiteActivity.class, editorIntent()).setup();
        // The screen is destroyed straight after the name is given, and the test then waits for
        // the toast "保存成功" (saved successfully).
        screen.get().findViewById(R.id.save).performClick();
        Host.name("ZHANG");
        screen.pause().stop().destroy();
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored back picture must still decode at its full 2000-pixel width, so destroying
        // the screen must not cut the save short.
        assertEquals(2000, BitmapFactory.decodeFile(LitePal.findAll(IDCardPictures.class).get(0).getReversePath()).getWidth());
    }

    @Test
    public void editorRoundsBothSidesAndLaysTheWatermark() throws Exception {
        IDCardEiteActivity editor = editor(editorIntent());
        for (int id : new int[] {R.id.zhengmian, R.id.fanmian}) {
            // Each side keeps the camera picture's 2000-pixel width; pixel (0,0) is fully
            // transparent while a pixel 20 in on the left edge at half height is fully opaque, so
            // only the corners are rounded off.
            Bitmap side = ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(2000, side.getWidth());
            assertEquals(0, Color.alpha(side.getPixel(0, 0)));
            assertEquals(255, Color.alpha(side.getPixel(20, side.getHeight() / 2)));
        }
        editor.findViewById(R.id.translation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name keeps the dialog open and shows "请输入内容" (please enter content); a
        // non-empty name closes it.
        Host.name("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        Host.name("COPY");
        assertFalse(dialog.isShowing());
        View shuiyin = editor.findViewById(R.id.shuiyin);
        Host.waitFor(() -> shuiyin.getBackground() != null);
        BitmapDrawable watermark = (BitmapDrawable) shuiyin.getBackground();
        // The tile is as wide as the diagonal of a square whose side is the view's height: a view
        // 300 pixels high gives (int) sqrt(2 × 300 × 300) = (int) 424.26 = 424.
        assertEquals((int) Math.sqrt(2.0 * shuiyin.getHeight() * shuiyin.getHeight()), watermark.getBitmap().getWidth());
    }

    @Test
    public void saveWritesThreePicturesAndARecord() throws Exception {
        IDCardEiteActivity editor = editor(editorIntent());
        // Saving asks for a name first; after the toast exactly one LitePal row must hold it, with
        // the 595-wide A4 page and the two untouched 2000-wide sides.
        editor.findViewById(R.id.save).performClick();
        Host.name("ZHANG");
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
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
        // The watermark is laid first so the exported page can be checked for it.
        editor.findViewById(R.id.translation).performClick();
        Host.name("COPY");
        Host.waitFor(() -> editor.findViewById(R.id.shuiyin).getBackground() != null);
        editor.findViewById(R.id.share).performClick();
        Host.tapSheet("JPG图片");
        Bitmap page = BitmapFactory.decodeFile(shared(editor).getPath());
        assertEquals(842, page.getHeight());
        int marked = 0; // the faint text above the front card
        // Row 100 lies above the front card, which starts at y 249 on the A4 page, so any pixel
        // there darker than near-white (red below 245) can only be watermark.
        for (int x = 0; x < 595; x++) {
            marked += Color.red(page.getPixel(x, 100)) < 245 ? 1 : 0;
        }
        assertTrue(marked > 0);

        editor.findViewById(R.id.share).performClick();
        Host.tapSheet("PDF图片");
        // PdfReader is closed afterwards to release the shared file.
        PdfReader pdf = new PdfReader(shared(editor).getPath());
        assertEquals(3, pdf.getNumberOfPages());
        pdf.close();
    }

    @Test
    public void printHandsTheA4PageToThePrintService() throws Exception {
        // Printer's fields are static and outlive a test, so adapter is cleared first; the test
        // then waits until a print job fills it in again.
        Host.Printer.adapter = null;
        IDCardEiteActivity editor = editor(editorIntent());
        editor.findViewById(R.id.dayin).performClick();
        Host.waitFor(() -> Host.Printer.adapter != null);
        assertEquals("droids.jpg - test print", Host.Printer.name);
        assertTrue(Host.Printer.attributes.getMediaSize().isPortrait());
    }

    @Test
    public void recogniseBackOpensItsText() throws Exception {
        IDCardEiteActivity editor = editor(editorIntent());
        editor.findViewById(R.id.shibie).performClick();
        // Item 1 is the back side: the started EditTextActivity gets backPath, and its shown text
        // must contain the words given for the back picture in cropScreen().
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent result = Host.nextStarted(editor);
        assertEquals(EditTextActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(backPath, ((ScanningPictures) result.getSerializableExtra("pictures")).getPicturesPath());
        String words = Host.shownText(result);
        assertTrue(words, words.contains("BACK CARD"));
    }

    @Test
    public void editGoesBackToCropAndBackCloses() throws Exception {
        Intent intent = editorIntent();
        IDCardEiteActivity editor = editor(intent);
        // eidt sends both pictures back to IDCropActivity for a result and finishes the editor.
        editor.findViewById(R.id.eidt).performClick();
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(IDCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(backPath, ((IDCardPictures) crop.getSerializableExtra("extra_cropped_file")).getReversePath());
        assertTrue(editor.isFinishing());

        // A fresh editor from the same intent, on which xuanzheqi just finishes the screen.
        IDCardEiteActivity again = editor(intent);
        again.findViewById(R.id.xuanzheqi).performClick();
        assertTrue(again.isFinishing());
    }
}
