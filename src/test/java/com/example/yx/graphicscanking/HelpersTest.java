/*
 * Checks the small helpers through the Android calls they make. The cases cover the click guard's
 * timing, the stored path preference, the market and print intents, and the permission helper as
 * the home screen uses it. MainActivity is built only as the activity these helpers need.
 * Host.Printer captures the print job in place of a print service. Host.MediaBitmaps lets the
 * printed picture decode to real pixels.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.example.yx.graphicscanking.docutil.DoubleClickGuard;
import com.example.yx.graphicscanking.docutil.ShareHelper;
import com.example.yx.graphicscanking.docutil.ZanPathStore;
import com.example.yx.graphicscanking.ui.MainActivity;
import com.example.yx.graphicscanking.ui.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Printer.class, Host.MediaBitmaps.class})
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void doubleClickGuardTellsASingleFromADoubleClick() throws Exception {
        // clicks[0] counts single-click callbacks and clicks[1] double-click ones; an array lets
        // the anonymous callback change them.
        final int[] clicks = new int[2];
        View view = new View(app);
        DoubleClickGuard.setDoubleClickListener(view, new DoubleClickGuard.DoubleClickCallback() {
            @Override
            public void onSingleClick(View v) {
                clicks[0]++;
            }

            @Override
            public void onDoubleClick(View v) {
                clicks[1]++;
            }
        });

        view.performClick();
        // A lone click is reported as single only after a delay, so this loop sleeps 20 ms and
        // idles the main looper, up to 100 rounds, until it arrives.
        for (int i = 0; i < 100 && clicks[0] == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new int[] {1, 0}, clicks);

        view.performClick();
        view.performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Two quick clicks give one double and no extra single, which still holds after 500 ms.
        assertArrayEquals(new int[] {1, 1}, clicks);
    }

    @Test
    public void zanPathStoreKeepsThePath() {
        // Before any save, loadZanPath answers "1".
        assertEquals("1", ZanPathStore.loadZanPath(app));
        ZanPathStore.saveZanPath("/sdcard/photo.jpg", app);
        assertEquals("/sdcard/photo.jpg", ZanPathStore.loadZanPath(app));
    }

    @Test
    public void openMarketPageStartsTheMarket() {
        Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.market";
        market.activityInfo.name = "com.market.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, market);
        // A market activity is registered for exactly the details intent, and activity checks are
        // on, so startActivity succeeds only for an intent that resolves.
        shadowOf(app).checkActivities(true);
        MainActivity main = main();

        ShareHelper.openMarketPage(main);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertTrue(details.filterEquals(started));
        // The market intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void openMarketPageToastsWhenNoMarketIsInstalled() {
        // With checks on and nothing resolving the market intent, the start fails and the helper
        // answers with the toast instead.
        shadowOf(app).checkActivities(true);
        MainActivity main = main();

        ShareHelper.openMarketPage(main);

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printImageHandsThePictureToThePrintService() throws Exception {
        // Printer's fields are static and outlive each test, so adapter is cleared to tell whether
        // this test's call set it.
        Host.Printer.adapter = null;
        File file = Host.picture(new File(app.getFilesDir(), "page.jpg"), 300, 200, 40, "PAGE");

        ShareHelper.printImage(main(), file.getAbsolutePath());

        // The job name is fixed and does not follow the file name page.jpg.
        assertEquals("droids.jpg - test print", Host.Printer.name);
        assertTrue(Host.Printer.adapter != null && Host.Printer.attributes != null);
        // The adapter's mBitmap holds the decoded picture; a width of 300 shows the JPEG itself
        // was decoded.
        assertEquals(300, ((Bitmap) ReflectionHelpers.getField(Host.Printer.adapter, "mBitmap")).getWidth());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void permissionHelperAsksOnlyTheMissingPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = main();

        main.findViewById(R.id.scan_camera).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // CAMERA is already granted, so the scan button asks only for the two storage permissions,
        // in this order, with request code 1.
        assertEquals(1, asked.requestCode);

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        assertTrue(PermissionHelper.requestPermissions(main, 2, asked.requestedPermissions));
        // Once all are granted, requestPermissions returns true without a new request, so the last
        // request code stays 1 and is not 2.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
