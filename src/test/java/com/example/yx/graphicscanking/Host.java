/*
 * Plays the host's side for the app's Robolectric tests. Shadows replace the media scan,
 * MediaStore's bitmap loader and the print manager, each only in tests that list it in @Config.
 * Static helpers act as the user, the camera app and the gallery. MediaScan and answerCamera share
 * the files list: scanFile hands out an id equal to the file's index, and answerCamera reads that
 * id back from EXTRA_OUTPUT to draw at that file. waitFor awaits work the app finishes on other
 * threads by idling the main looper until a condition holds or 60 s pass.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.example.yx.graphicscanking.ui.EditTextActivity;
import com.example.yx.graphicscanking.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support: the host's part (media store, camera, print service, the user's taps) and waiting. */
public final class Host {
    private Host() {
    }

    /** The device's media scan: a camera's file:// output (apps below R) becomes a MediaStore Uri. */
    @Implements(MediaStore.class)
    public static class MediaScan {
        /**
         * The index in this list is the id in the returned Uri; the list is static and only ever
         * grows.
         */
        static final List<File> files = new ArrayList<>();

        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            files.add(file);
            // The first scanned file gets id 0 and the next gets 1, since the id is size - 1 after
            // the add.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
        }
    }

    /** MediaStore's own getBitmap, which decodes the picture (Robolectric's answers a blank 100x100 one). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // reflector with @Direct calls the framework's own static getBitmap and bypasses this
            // shadow, so the full decode runs.
            return reflector(Media.class).getBitmap(resolver, uri);
        }
    }

    /**
     * Reflector interface that reaches the unshadowed static MediaStore.Images.Media.getBitmap.
     */
    @ForType(MediaStore.Images.Media.class)
    interface Media {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }

    /** The host's print service: takes the job the app hands over (tests set adapter to null first). */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * These fields are static so tests can read the last job after the app's call returns;
         * each print overwrites all three.
         */
        public static String name;
        public static PrintDocumentAdapter adapter;
        public static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter documentAdapter, PrintAttributes attrs) {
            name = jobName;
            adapter = documentAdapter;
            attributes = attrs;
            // The caller gets no PrintJob back to track.
            return null;
        }
    }

    /** Big black lines on white as a JPEG (needs native graphics), so the OCR stand-in reads them back. */
    public static File picture(File file, int width, int height, int size, String... lines) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(size);
        for (int i = 0; i < lines.length; i++) {
            // Each baseline sits 2*size below the previous one, starting at 2*size, and half a
            // size in from the left; for example, size 70 puts lines at x 35 and y 140, 280.
            canvas.drawText(lines[i], size / 2, 2 * size * (i + 1), paint);
        }
        write(bitmap, file, Bitmap.CompressFormat.JPEG);
        return file;
    }

    static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        // Parent directories are created first; quality 95 matters for JPEG, and PNG ignores it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 95, out);
        }
    }

    /** The user answers the activity's last permission request in the system's dialog. */
    public static void answerPermissions(Activity activity, int answer) {
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Popping that intent here lets a later getNextStartedActivity see the app's own next
        // screen.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Permissions are granted in the shadow before the callback, so checks inside
            // onRequestPermissionsResult already see them; a denial leaves them ungranted.
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, answer);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Home: taps the button and grants the permissions it asks for. */
    public static MainActivity tapHome(int button) {
        // setup() runs create, start and resume, so the buttons are in place and clickable.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        return main;
    }

    /** The camera app: writes a picture of these lines where EXTRA_OUTPUT points, then answers RESULT_OK. */
    public static void answerCamera(Activity activity, int width, int height, int size, String... lines)
            throws IOException {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri carries the id MediaScan handed out, which maps back to the app's file;
        // the picture is written there before RESULT_OK, so the app finds it on return.
        picture(MediaScan.files.get((int) ContentUris.parseId(output)), width, height, size, lines);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Types the name into the latest name dialog and taps its confirm button. */
    public static Dialog name(String name) {
        // Expects the latest dialog to be the name dialog, holding the et_phone and yes views.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText(name);
        dialog.findViewById(R.id.yes).performClick();
        return dialog;
    }

    /** Taps the latest dialog's button (a prompt sheet's) with these words. */
    public static void tapSheet(String words) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        // Searches the whole window by visible text and clicks the first match, so the wanted
        // button must be the first view whose text matches.
        found.get(0).performClick();
    }

    /** The gallery app: a picker that resolves ACTION_PICK for images. */
    public static void addGallery() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    /** Idles the main looper until done, for up to 60 s (workers answer through it). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before each idle, so one that is already true returns at once;
        // each round sleeps 50 ms to let workers progress, and an interrupt fails the test.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the worker behind the screen's progress bar. */
    public static void waitForProgress(Activity activity) {
        View progress = activity.findViewById(R.id.progress);
        // Counts as done only once the bar is GONE; INVISIBLE does not end the wait.
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    public static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued, so the get that follows returns that same intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the text screen with this intent: the text it shows. */
    public static String shownText(Intent intent) {
        // Full setup lets the activity fill ctv_content from the intent before it is read.
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        return ((EditText) edit.findViewById(R.id.ctv_content)).getText().toString();
    }
}
