/*
 * Checks HistoryRecordActivity, which lists stored scans, ID cards and bank cards in one grid and,
 * in edit mode, lets the user select, delete and export them. Records are created the way a user
 * creates them: each editor is opened with its extra, save is tapped and the record is named. As a
 * result, the rows, the pictures and the edited pages all exist in storage. The grid helpers build
 * row views through the adapter and idle the main looper after each tap. click waits for the
 * progress view, so every check sees the list after its background work ends.
 */
package com.example.yx.graphicscanking.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yx.graphicscanking.Host;
import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.bankcard.BankCardEiteActivity;
import com.example.yx.graphicscanking.idCard.IDCardEiteActivity;
import com.example.yx.graphicscanking.model.BankCardPictures;
import com.example.yx.graphicscanking.model.IDCardPictures;
import com.example.yx.graphicscanking.model.ScanItem;
import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.ui.EditTextActivity;
import com.example.yx.graphicscanking.ui.HistoryRecordActivity;
import com.example.yx.graphicscanking.ui.MainActivity;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryRecordTest {
    /**
     * Set by openHistory or openEditing, and read by all the grid helpers.
     */
    private HistoryRecordActivity history;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A picture of the words under external storage. */
    private static String picture(String words) throws IOException {
        // Named after its words, so each saved record gets a distinct file under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), words + ".jpg");
        return Host.picture(file, 800, 300, 70, words).getPath();
    }

    /**
     * Saved in this order, the grid positions are 0 scan one, 1 scan two, 2 id card and 3 bank
     * card.
     */
    private static void saveTwoScansAndBothCards() throws IOException {
        scan("alpha text", "scan one");
        scan("beta text", "scan two");
        idCard("id card");
        bankCard("bank card");
    }

    private static void scan(String text, String name) throws IOException {
        ScanningPictures pictures = new ScanningPictures();
        pictures.setText(text);
        pictures.setPicturesPath(picture(text));
        save(EditTextActivity.class, "pictures", pictures, name);
    }

    private static void idCard(String name) throws IOException {
        IDCardPictures pictures = new IDCardPictures();
        pictures.setPositivePath(picture(name + " front"));
        pictures.setReversePath(picture(name + " back"));
        save(IDCardEiteActivity.class, "idcard", pictures, name);
    }

    private static void bankCard(String name) throws IOException {
        BankCardPictures pictures = new BankCardPictures();
        pictures.setBankcardPath(picture(name + " 6222"));
        save(BankCardEiteActivity.class, "bancard", pictures, name);
    }

    /** Opens the editor as its caller does, taps 保存, names the record and waits for 保存成功. */
    private static void save(Class<? extends Activity> editor, String key, Serializable record, String name) {
        Activity activity = Robolectric.buildActivity(editor, new Intent().putExtra(key, record)).setup().get();
        // Cleared so the wait below cannot match the toast left by an earlier save.
        ShadowToast.reset();
        activity.findViewById(R.id.save).performClick();
        Host.name(name);
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens 历史 from MainActivity and waits for its list. */
    private static HistoryRecordActivity openHistory() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's history button starts the list screen, which is built from that
        // started intent.
        main.findViewById(R.id.history).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class, next).setup().get();
        // Waiting for the progress view to finish means the grid has been filled.
        Host.waitForProgress(history);
        return history;
    }

    private GridView grid() {
        return history.findViewById(R.id.mineMainview);
    }

    private View row(int position) {
        // A fresh view from the adapter rather than the one on screen, so it reflects the item's
        // current data even before layout.
        return grid().getAdapter().getView(position, null, grid());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void tap(int... positions) {
        for (int position : positions) {
            // Item click with the row view, using the position for both position and id, followed
            // by idling so that the selection or start it posts has run.
            grid().performItemClick(row(position), position, position);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void openEditing() {
        history = openHistory();
        // edit_text switches the list into edit mode, where a tap selects a record instead of
        // opening it.
        history.findViewById(R.id.edit_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean selected(int position) {
        return ((ScanItem) grid().getItemAtPosition(position)).isSelected();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getCount(); i++) {
            names.add(text(row(i), R.id.item_name));
        }
        return names;
    }

    private void click(int id) {
        history.findViewById(id).performClick();
        Host.waitForProgress(history);
    }

    /** Taps 导出 and the sheet's format, waits for the share, and returns the intent the host sees. */
    private Intent export(String format) {
        history.findViewById(R.id.daochu).performClick();
        Host.tapSheet(format);
        Intent started = Host.nextStarted(history);
        // Some formats start a chooser that wraps the share. Unwrapping it gives callers the send
        // intent in every case.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    private String exported(String format) {
        return ((Uri) export(format).getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    private String exportedText(String format) throws Exception {
        // Decoded with the platform default charset, which is enough for the plain ASCII texts
        // used here.
        return new String(Files.readAllBytes(new File(exported(format)).toPath()));
    }

    /** Stored rows of scans, ID cards and bank cards. */
    private static List<Integer> rows() {
        // Counts in the order scans, ID cards, bank cards, for example [1, 0, 1] after one scan
        // and the ID card are deleted.
        return Arrays.asList(LitePal.findAll(ScanningPictures.class).size(),
                LitePal.findAll(IDCardPictures.class).size(), LitePal.findAll(BankCardPictures.class).size());
    }

    private String count() {
        // Looked up across the whole window rather than inside the grid.
        return text(history.getWindow().getDecorView(), R.id.yixuantext);
    }

    /** Taps the row, checks the screen it starts and starts that screen with the intent. */
    private Intent open(int position, Class<? extends Activity> screen) {
        tap(position);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The target screen is started as well, so its creation from that intent is exercised.
        Robolectric.buildActivity(screen, intent).setup();
        return intent;
    }

    @Test
    public void listsEveryRecordByTypeAndOpensIt() throws Exception {
        bankCard("bank card");
        idCard("id card");
        scan("alpha text", "scan one");
        scan("beta text", "scan two");
        history = openHistory();

        // Saved in reverse type order, the records are still listed scans first, then ID cards,
        // then bank cards.
        assertEquals(Arrays.asList("scan one", "scan two", "id card", "bank card"), names());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = row(i).findViewById(R.id.item_thumbnail);
            // Every thumbnail is 121 pixels high whatever the record type, and the time has the
            // form yyyy-MM-dd HH:mm:ss.
            assertEquals(121, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
            assertTrue(text(row(i), R.id.item_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }

        // A scan opens EditTextActivity under the "history" extra, while the cards use the same
        // extras their editors are started with.
        ScanningPictures scan = (ScanningPictures) open(1, EditTextActivity.class).getSerializableExtra("history");
        assertEquals("beta text", scan.getText());
        IDCardPictures idCard = (IDCardPictures) open(2, IDCardEiteActivity.class).getSerializableExtra("idcard");
        assertEquals(LitePal.findAll(IDCardPictures.class).get(0).getPositivePath(), idCard.getPositivePath());
        BankCardPictures bankCard = (BankCardPictures) open(3, BankCardEiteActivity.class).getSerializableExtra("bancard");
        assertEquals(LitePal.findAll(BankCardPictures.class).get(0).getBankcardPath(), bankCard.getBankcardPath());
    }

    @Test
    public void editModeWithoutRecordsSaysNothingToEdit() {
        openEditing();
        assertEquals(0, grid().getCount());
        // With no records, edit mode toasts 未检测到可编辑文件 and keeps the bottom bar hidden.
        assertEquals("未检测到可编辑文件", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, history.findViewById(R.id.di_bu).getVisibility());
    }

    @Test
    public void tapSelectsAndSelectAllTogglesEveryRecord() throws Exception {
        scan("alpha text", "scan one");
        idCard("id card");
        bankCard("bank card");
        openEditing();
        assertEquals(View.VISIBLE, history.findViewById(R.id.di_bu).getVisibility());

        // Taps toggle selection: positions 0 and 2 give 2, then tapping 0 again gives 1 and leaves
        // only 2 selected.
        tap(0, 2);
        assertEquals("已选择：2", count());
        tap(0);
        assertEquals("已选择：1", count());
        assertFalse(selected(0));
        assertTrue(selected(2));

        // From a partial selection, yixuanzhe selects all 3 records. Tapped again, it clears them
        // all.
        click(R.id.yixuanzhe);
        assertEquals("已选择：3", count());
        assertTrue(selected(0) && selected(1) && selected(2));
        click(R.id.yixuanzhe);
        assertEquals("已选择：0", count());
        assertFalse(selected(0) || selected(1) || selected(2));
    }

    @Test
    public void deleteRemovesSelectedRowsAndFilesOnly() throws Exception {
        saveTwoScansAndBothCards();
        List<ScanningPictures> scans = LitePal.findAll(ScanningPictures.class);
        IDCardPictures idCard = LitePal.findAll(IDCardPictures.class).get(0);
        BankCardPictures bankCard = LitePal.findAll(BankCardPictures.class).get(0);
        openEditing();
        // Positions 0 and 2 are scan one and the ID card.
        tap(0, 2);

        click(R.id.shanchu);

        assertEquals(Arrays.asList("scan two", "bank card"), names());
        assertEquals("已选择：0", count());
        // One scan and the bank card remain, the selected rows are gone and the count returns to
        // 0.
        assertEquals(Arrays.asList(1, 0, 1), rows());
        // The deleted ID card takes its front, back and edited-page files with it, while the
        // unselected records keep theirs.
        for (String gone : new String[]{scans.get(0).getPicturesPath(), idCard.getPositivePath(),
                idCard.getReversePath(), idCard.getEitePicturePath()}) {
            assertFalse(gone, new File(gone).exists());
        }
        for (String kept : new String[]{scans.get(1).getPicturesPath(), bankCard.getBankcardPath(),
                bankCard.getEitePicturePath()}) {
            assertTrue(kept, new File(kept).exists());
        }
    }

    @Test
    public void deleteMatchesTheNameWithinTheRecordTypeOnly() throws Exception {
        scan("alpha text", "same");
        idCard("same");
        IDCardPictures idCard = LitePal.findAll(IDCardPictures.class).get(0);
        openEditing();
        // Position 0 is the scan named same. The ID card with the same name must survive along
        // with its files.
        tap(0);

        click(R.id.shanchu);

        assertEquals(Arrays.asList(0, 1), rows().subList(0, 2));
        assertTrue(new File(idCard.getPositivePath()).exists());
    }

    @Test
    public void exportsTheSelectionInEveryFormat() throws Exception {
        saveTwoScansAndBothCards();
        List<ScanningPictures> scans = LitePal.findAll(ScanningPictures.class);
        BankCardPictures bankCard = LitePal.findAll(BankCardPictures.class).get(0);
        openEditing();
        // Selects both scans and the bank card. The text formats join the scan texts with commas
        // and the card adds no text. The picture formats take both scan pictures plus the card's
        // edited page and photo.
        tap(0, 1, 3);

        assertEquals("alpha text,beta text", exportedText("TXT文本"));
        assertEquals("alpha text,beta text", exportedText("WORD文本"));
        PdfReader text = new PdfReader(exported("PDF文本"));
        assertEquals("alpha text,beta text", PdfTextExtractor.getTextFromPage(text, 1).trim());
        // Four pages, one for each picture shared as JPG below.
        assertEquals(4, new PdfReader(exported("PDF图片")).getNumberOfPages());

        Intent jpg = export("JPG图片");
        // Several files go out in one ACTION_SEND_MULTIPLE and are compared as a set, since their
        // order is not checked.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, jpg.getAction());
        HashSet<String> shared = new HashSet<>();
        for (Uri uri : jpg.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            shared.add(uri.getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList(scans.get(0).getPicturesPath(), scans.get(1).getPicturesPath(),
                bankCard.getEitePicturePath(), bankCard.getBankcardPath())), shared);
    }

    @Test
    public void selectionListsStayInStepWithSelection() throws Exception {
        scan("alpha text", "scan one");
        scan("beta text", "scan two");
        openEditing();

        // select all after a pick adds each record once
        tap(0);
        click(R.id.yixuanzhe);
        // Each text appears once; a duplicated entry would show alpha text twice.
        assertEquals("alpha text,beta text", exportedText("TXT文本"));

        // a deleted record leaves the selection
        click(R.id.yixuanzhe);
        // After the clear, position 1 is scan two. Once it is deleted, the grid holds only scan
        // one, at position 0.
        tap(1);
        click(R.id.shanchu);
        tap(0);
        // Only the new pick is exported, so the deleted record has left the selection lists.
        assertEquals("alpha text", exportedText("TXT文本"));
    }
}
