/*
 * Robolectric test of the banner on the crop screen. It taps the album button on a real
 * MainActivity, starts CropActivity with the intent that tap produced, and checks that
 * BannerAdHelper.adWorker was set. It then runs the screen through to destroy and compares the
 * AdWorkerFactory log messages, which must equal the three expected ones exactly and in order, so
 * a missing, repeated or reordered call fails.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.yx.graphicscanking.guanggao.BannerAdHelper;
import com.example.yx.graphicscanking.ui.CropActivity;
import com.example.yx.graphicscanking.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void cropScreenCreatesShowsAndRecyclesTheBanner() {
        // The static field can still hold a worker from an earlier test in the same JVM. Clearing
        // it first means assertNotNull only passes if CropActivity set it.
        BannerAdHelper.adWorker = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scan_album).performClick();
        Intent crop = shadowOf(main).getNextStartedActivity();

        ActivityController<CropActivity> screen = Robolectric.buildActivity(CropActivity.class, crop).setup();
        assertNotNull(BannerAdHelper.adWorker);
        screen.pause().stop().destroy();

        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdWorkerFactory")) {
            calls.add(item.msg);
        }
        assertEquals(Arrays.asList("getAdWorker AD_BANNER",
                "loadAndShow AD_BANNER YOUR_BANNER_AD_POSITION_ID: no ad (stand-in SDK)",
                "recycle AD_BANNER"), calls);
    }
}
