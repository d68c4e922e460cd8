/*
 * Exercises the text screen's export menu. edit() opens EditTextActivity with a ScanningPictures
 * that carries a picture path and a one-line OCR words answer. export() taps the export button,
 * picks a format in the sheet, and unwraps the chooser's ACTION_SEND intent to reach the written
 * file through its EXTRA_STREAM. Text exports are compared byte for byte, and the PDFs are read
 * back with iText. The JPG is decoded to check its size, which works because MediaBitmaps and
 * native graphics give real pixels.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.ui.EditTextActivity;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.MediaBitmaps.class)
public class ExportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Export, pick the format in the sheet; the file goes to the share chooser. */
    private File export(EditTextActivity edit, String format) throws Exception {
        edit.findViewById(R.id.daochu).performClick();
        Host.tapSheet(format);
        // Waits until the chooser has been started, since the export may finish off the main
        // thread.
        Intent chooser = Host.nextStarted(edit);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the stream Uri's path part is used, read as a file path on disk.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getPath(), file.isFile());
        return file;
    }

    private EditTextActivity edit(File picture) {
        ScanningPictures scan = new ScanningPictures();
        scan.setPicturesPath(picture.getPath());
        // Same shape as an OCR words answer: one words_result entry and words_result_num of 1.
        scan.setText("{\"words_result\":[{\"words\":\"HELLO WORLD\"}],\"words_result_num\":1}");
        return Robolectric.buildActivity(EditTextActivity.class,
                new Intent(app, EditTextActivity.class).putExtra("pictures", scan)).setup().get();
    }

    @Test
    public void textAndPictureAreExportedInEachFormat() throws Exception {
        // Marks external storage as mounted before any export writes a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 900x400 JPEG with text size 70; its size is what the JPG export must reproduce.
        File picture = Host.picture(new File(app.getCacheDir(), "bitmap/picture.jpg"), 900, 400, 70, "HELLO WORLD");
        EditTextActivity edit = edit(picture);
        // The edited text, with a CJK line and a trailing newline, replaces what the activity
        // first showed, so every export must carry this text.
        String text = "HELLO WORLD\n扫描文字 42\n";
        ((EditText) edit.findViewById(R.id.ctv_content)).setText(text);

        File txt = export(edit, "TXT文本");
        assertTrue(txt.getName().endsWith(".txt"));
        // Both the TXT and WORD choices write the text as raw UTF-8, the latter only with a .doc
        // suffix.
        assertEquals(text, new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
        File doc = export(edit, "WORD文本");
        assertTrue(doc.getName().endsWith(".doc"));
        assertEquals(text, new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));

        File pdf = export(edit, "PDF文本");
        PdfReader reader = new PdfReader(pdf.getPath());
        String pdfText = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(pdfText, pdfText.contains("HELLO WORLD") && pdfText.contains("扫描文字 42"));
        // Reading the bytes as ISO-8859-1 maps each byte to one char, so the STSong-Light font
        // name can be found with a plain search.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("/STSong-Light"));

        File picturePdf = export(edit, "PDF图片");
        // The picture PDF holds a single page for the single picture.
        assertEquals(1, new PdfReader(picturePdf.getPath()).getNumberOfPages());

        File jpg = export(edit, "JPG图片");
        Bitmap bitmap = BitmapFactory.decodeFile(jpg.getPath());
        // The shared JPG keeps the source's 900x400 size.
        assertEquals(900, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());
    }

    @Test
    public void jpgOfAMissingPictureToastsAndSharesNothing() {
        EditTextActivity edit = edit(new File(app.getCacheDir(), "bitmap/gone.jpg"));
        edit.findViewById(R.id.daochu).performClick();
        Host.tapSheet("JPG图片");

        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // With no file at the picture path, the JPG choice ends in the toast, and no activity,
        // chooser included, is started.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
