/*
 * Drives the crash service end to end under Robolectric and reads the outcome back from three
 * places. crash() calls the static starter, takes the intent it queued, and runs that intent
 * through an IntentService controller. It then idles the main looper so that the toast posted
 * there appears. The tests then check the Analytics log tag, the latest toast, and the crash
 * directory. That directory is under internal files, or under external storage once write
 * permission and a mounted state are set. A @Before hook clears the recorder singleton by
 * reflection, so no instance built in one test is reused in the next.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.miui.zeus.crash.CrashMonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {

    /**
     * tracked() looks for this two-line stack verbatim inside the logged track call, and the saved
     * record must begin with it after the exception: key.
     */
    private static final String STACK = "java.lang.IllegalStateException: boom\n\tat a.B.c(B.java:1)";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The day file is named by today's date in yyyyMMdd form, so a crash recorded during the test
     * lands in a file with exactly this name.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());

    @Before
    public void freshRecorder() throws Exception {
        // The recorder is a process-wide singleton holding the application; each test has a new one.
        Field instance = Class.forName("com.miui.zeus.crash.CrashMonitorRecorder").getDeclaredField("sInstance");
        // setAccessible lets the reflective write through whatever the field's access modifier is;
        // set(null, null) works because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the service as a caller does, then runs the intent it started as Android would. */
    private void crash(boolean debug) {
        CrashMonitorService.startCrashService(app, debug, STACK, "scan");
        // getNextStartedService pops the intent from the shadow's queue, so each crash() consumes
        // exactly the one intent its start queued.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CrashMonitorService.class.getName(), started.getComponent().getClassName());
        // create() then handleIntent() runs the service's work synchronously on the test thread,
        // not on the worker thread a running IntentService would use.
        Robolectric.buildIntentService(CrashMonitorService.class, started).create().handleIntent();
        // Work the service posts to the main thread, such as the toast, runs only once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any Analytics log line is a track call for the crash event that carries the full
     * stack; lines for other events or other stacks do not count.
     */
    private boolean tracked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith("track systemadsolution_crash") && item.msg.contains(STACK)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grants write permission and reports storage as mounted, then creates the package-named crash
     * directory on external storage, so tests can seed files there before a crash.
     */
    private File externalCrashDir() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "zeus/monitor/crash/" + app.getPackageName());
        dir.mkdirs();
        return dir;
    }

    @Test
    public void debugCrashIsReportedShownAndSavedInTheDayFile() throws Exception {
        // The first crash creates the day file; its content is kept to check that the second crash
        // appends rather than overwrites.
        crash(true);

        assertTrue(tracked());
        assertEquals(STACK, ShadowToast.getTextOfLatestToast());
        File day = new File(app.getFilesDir(), "zeus/monitor/crash/" + today);
        String saved = new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.startsWith("exception:" + STACK + "\n"));
        assertTrue(saved.contains("module_name:scan\n"));

        crash(true);
        String twice = new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8);
        // The earlier record must survive as an unchanged prefix, with the second record starting
        // right after it.
        assertTrue(twice.startsWith(saved));
        assertTrue(twice.substring(saved.length()).startsWith("exception:" + STACK + "\n"));
    }

    @Test
    public void crashIsStillReportedWhenTheCrashDirCannotBeListed() throws Exception {
        File monitor = new File(app.getFilesDir(), "zeus/monitor");
        monitor.mkdirs();
        // A plain file sits where the crash directory would go, so the directory can be neither
        // created nor listed; the report and the toast must still happen.
        new File(monitor, "crash").createNewFile();

        crash(true);

        assertTrue(tracked());
        assertEquals(STACK, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseCrashIsOnlyReported() {
        crash(false);

        assertTrue(tracked());
        // Without debug there is no toast and no day file; only the track log line is written.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(new File(app.getFilesDir(), "zeus/monitor/crash/" + today).exists());
    }

    @Test
    public void emptyStackOrModuleStartsNothing() {
        CrashMonitorService.startCrashService(app, true, "", "scan");
        // An empty stack and a null module are each refused before any intent is queued, and each
        // logs one error line, hence the count of 2 below.
        CrashMonitorService.startCrashService(app, true, STACK, null);

        assertNull(shadowOf(app).getNextStartedService());
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashMonitorService")) {
            errors += "start error, param is null".equals(item.msg) ? 1 : 0;
        }
        assertEquals(2, errors);
    }

    @Test
    public void fullDayFileIsRotatedToTheNextNumber() throws Exception {
        File dir = externalCrashDir();
        File day = new File(dir, today);
        RandomAccessFile full = new RandomAccessFile(day, "rw");
        full.setLength(1048576L);
        full.close();
        // The seeded day file of 1048576 bytes counts as full, and @2 is already taken, so
        // rotation must skip that number and move the full file to @3.
        new File(dir, today + "@2").createNewFile();

        crash(true);

        assertEquals(1048576L, new File(dir, today + "@3").length());
        // The new day file holds only the one fresh record, far below 1024 bytes.
        assertTrue(day.length() > 0 && day.length() < 1024);
    }

    @Test
    public void onlyTheThirtyNewestOldFilesAreKept() throws Exception {
        File dir = externalCrashDir();
        for (int i = 0; i < 32; i++) {
            File old = new File(dir, "201901" + (10 + i));
            old.createNewFile();
            // Names run from a fixed prefix plus 10 up to plus 41, each modified one day (86400000
            // ms) after the previous, so i = 0 and i = 1 are the two oldest.
            old.setLastModified(1500000000000L + i * 86400000L);
        }

        crash(true);

        assertFalse(new File(dir, "20190110").exists());
        assertFalse(new File(dir, "20190111").exists());
        assertTrue(new File(dir, "20190112").exists());
        assertTrue(new File(dir, today).exists());
        // 32 old files minus the 2 oldest plus today's new file gives 31 entries.
        assertEquals(31, dir.list().length);
    }
}
