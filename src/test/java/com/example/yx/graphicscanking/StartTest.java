/*
 * Checks the splash screen's two exits after its permission request. When granted, it holds for
 * about five seconds of looper time, then starts MainActivity and finishes. When denied, it starts
 * MainActivity as soon as the looper is idled. Time moves on the main looper's clock, so no test
 * sleeps.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.example.yx.graphicscanking.guanggao.VerticalSplashAdActivity;
import com.example.yx.graphicscanking.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds and sets up the splash, then gives the same answer to every permission it asked for.
     */
    private ActivityController<VerticalSplashAdActivity> answerPermissions(int answer) {
        ActivityController<VerticalSplashAdActivity> splash =
                Robolectric.buildActivity(VerticalSplashAdActivity.class).setup();
        Host.answerPermissions(splash.get(), answer);
        return splash;
    }

    @Test
    public void grantedWaitsFiveSecondsThenOpensMain() {
        ActivityController<VerticalSplashAdActivity> splash = answerPermissions(PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        // At 4900 ms nothing has started; the next 200 ms cross the five-second mark.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Back is swallowed while the ad area shows.
        assertTrue(splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Setting up MainActivity from that intent shows it starts without error.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void deniedOpensMainAtOnce() {
        ActivityController<VerticalSplashAdActivity> splash = answerPermissions(PackageManager.PERMISSION_DENIED);
        // Idling without advancing the clock is enough here, so the denied path waits for no
        // delay.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
