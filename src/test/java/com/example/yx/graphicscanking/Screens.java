/*
 * Renders an activity's decor view into a bitmap of the window's laid-out size and saves it as a
 * PNG through Host.write, which creates target/screens when missing.
 */
package com.example.yx.graphicscanking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.IOException;

/** Test helper: draws an activity's window into a PNG under target/screens (native graphics). */
public final class Screens {
    private Screens() {
    }

    public static File shoot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out width and height, so the activity must already be
        // set up.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        Host.write(bitmap, file, Bitmap.CompressFormat.PNG);
        return file;
    }
}
