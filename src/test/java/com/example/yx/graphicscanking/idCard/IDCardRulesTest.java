/*
 * Checks two static helpers of IDCardEiteActivity apart from the flow. composeA4Page must place
 * any two pictures as 240x151 cards on a white 595x842 page, and createWatermarkDrawable must give
 * a repeating tile that covers a laid-out view of any shape. Solid-colour bitmaps serve as card
 * sides so pixels compare exactly.
 */
package com.example.yx.graphicscanking.idCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the ID card editor's pages rest on: the A4 composition and the watermark's tiling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IDCardRulesTest {

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void a4PagePutsBothSidesAt240x151OnWhite() {
        // The sides differ in size and shape (856x540 and 100x300), yet each fills the same
        // 240x151 box, so the box does not follow the source's aspect.
        Bitmap page = IDCardEiteActivity.composeA4Page(solid(856, 540, Color.RED), solid(100, 300, Color.BLUE), true);
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());
        // Front: (177,249) to (416,399); back: (177,441) to (416,591); white around them.
        assertEquals(Color.RED, page.getPixel(177, 249));
        assertEquals(Color.RED, page.getPixel(416, 399));
        assertEquals(Color.BLUE, page.getPixel(177, 441));
        assertEquals(Color.BLUE, page.getPixel(416, 591));
        // Each probe lies one pixel outside a card edge, so the cards are exactly 240 wide (177 to
        // 416) and 151 high (249 to 399 and 441 to 591), with 41 white rows between them.
        for (int[] p : new int[][] {{176, 300}, {417, 300}, {300, 248}, {300, 400}, {300, 440}, {300, 592}, {0, 0}}) {
            assertEquals(Color.WHITE, page.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void watermarkTilesOverTheWholeLaidOutView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        View wide = new View(activity);
        View tall = new View(activity);
        // At xhdpi the 360dp screen is 720 pixels wide, so 600 + 100 fit side by side at full size
        // in the horizontal LinearLayout; idle() lets layout run so getWidth() and getHeight() are
        // real.
        root.addView(wide, new LinearLayout.LayoutParams(600, 300));
        root.addView(tall, new LinearLayout.LayoutParams(100, 700));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        for (View view : new View[] {wide, tall}) {
            int w = view.getWidth();
            int h = view.getHeight();
            BitmapDrawable tile = (BitmapDrawable) IDCardEiteActivity.createWatermarkDrawable(activity, "水印", w, h, true);
            assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
            assertEquals(Shader.TileMode.REPEAT, tile.getTileModeY());
            view.setBackground(tile);
            Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawn));
            // Every 100x100 cell of the view carries some of the faint text.
            boolean[][] marked = new boolean[(w + 99) / 100][(h + 99) / 100];
            // Cells round up, so the 600x300 view has 6 x 3 cells and the 100x700 one 1 x 7; a
            // cell with no pixel above zero alpha means the tile stopped short of it.
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    marked[x / 100][y / 100] |= Color.alpha(drawn.getPixel(x, y)) > 0;
                }
            }
            for (boolean[] column : marked) {
                for (boolean cell : column) {
                    assertTrue(w + "x" + h, cell);
                }
            }
        }
    }
}
