package com.example.yx.graphicscanking.history;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.bankcard.BankCardEiteActivity;
import com.example.yx.graphicscanking.idCard.IDCardEiteActivity;
import com.example.yx.graphicscanking.model.BankCardPictures;
import com.example.yx.graphicscanking.model.IDCardPictures;
import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.ui.EditTextActivity;
import com.example.yx.graphicscanking.ui.HistoryRecordActivity;
import com.example.yx.graphicscanking.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: saves records through the app's editor screens and opens 历史 from MainActivity. */
final class SavedRecords {

    /** Draws the words big, black on white, and saves a JPEG under external storage. */
    static String picture(String words) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(70);
        canvas.drawText(words, 40, 180, paint);
        File file = new File(Environment.getExternalStorageDirectory(), words + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    static void scan(String text, String name) throws IOException {
        ScanningPictures pictures = new ScanningPictures();
        pictures.setText(text);
        pictures.setPicturesPath(picture(text));
        save(EditTextActivity.class, "pictures", pictures, name);
    }

    static void idCard(String name) throws IOException {
        IDCardPictures pictures = new IDCardPictures();
        pictures.setPositivePath(picture(name + " front"));
        pictures.setReversePath(picture(name + " back"));
        save(IDCardEiteActivity.class, "idcard", pictures, name);
    }

    static void bankCard(String name) throws IOException {
        BankCardPictures pictures = new BankCardPictures();
        pictures.setBankcardPath(picture(name + " 6222"));
        save(BankCardEiteActivity.class, "bancard", pictures, name);
    }

    /** Opens the editor as its caller does, taps 保存, names the record and waits for 保存成功. */
    private static void save(Class<? extends Activity> editor, String key, Serializable record, String name) {
        Intent intent = new Intent().putExtra(key, record);
        Activity activity = Robolectric.buildActivity(editor, intent).setup().get();
        ShadowToast.reset();
        activity.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText(name);
        dialog.findViewById(R.id.yes).performClick();
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    static HistoryRecordActivity openHistory() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.history).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class, next).setup().get();
        idleUntilDone(history);
        return history;
    }

    /** Waits for the worker behind the progress bar. */
    static void idleUntilDone(Activity activity) {
        View progress = activity.findViewById(R.id.progress);
        idleUntil(() -> progress.getVisibility() == View.GONE);
    }

    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the prompt sheet's button with these words. */
    static void tapSheet(String words) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
