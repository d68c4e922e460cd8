/*
 * Runs the startup path once so its screens can be looked at. It starts the translation server on
 * a free port and puts its URL in the baidu.translate.url system property. It then shows the
 * splash and grants its permissions, and lets 5 s of main-looper time pass. Finally it opens
 * MainActivity from the intent the splash sent. Each screen is saved as a PNG and its path
 * printed.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.example.yx.graphicscanking.guanggao.VerticalSplashAdActivity;
import com.example.yx.graphicscanking.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import translate.server.TranslateStubServer;

/**
 * The start: runs the app as Android would under Robolectric, doing only the host's part. Run it
 * with `mvn test -Dtest=StartApp`; it prints where the screenshots are.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TranslateStubServer server = new TranslateStubServer("YOUR_APP_ID", "YOUR_SECRET_KEY");
        // Port 0 lets the server take any free port; url() then reports the one taken.
        server.start(0);
        // Set before the splash is built, so it is in place for everything that follows.
        System.setProperty("baidu.translate.url", server.url());
        System.out.println("translation stand-in: " + server.url());

        ActivityController<VerticalSplashAdActivity> splash =
                Robolectric.buildActivity(VerticalSplashAdActivity.class).setup();
        System.out.println("screen: " + Screens.shoot(splash.get(), "1-splash").getAbsolutePath());

        // The user grants what the splash asks for.
        Host.answerPermissions(splash.get(), PackageManager.PERMISSION_GRANTED);
        // idleFor moves the looper's clock ahead, so posts delayed within those 5 s run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, keeping any extras that intent
        // carried.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("screen: " + Screens.shoot(main, "2-main").getAbsolutePath());
        server.stop();
    }
}
