// Stand-in for me.pqpo.smartcropperlib.view.CropImageView (crop view library, not served):
// shows a bitmap and crops the bounding rectangle of four corner points (no edge detection).
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private Point[] points;
    private boolean showGuideLine;
    private boolean autoScanEnable;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowGuideLine(boolean showGuideLine) {
        this.showGuideLine = showGuideLine;
    }

    public void setAutoScanEnable(boolean autoScanEnable) {
        this.autoScanEnable = autoScanEnable;
    }

    /** Shows the bitmap and sets the crop area to the whole image. */
    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (bitmap == null) {
            points = null;
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        points = new Point[] {new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
    }

    /** True when the four points form a convex quadrilateral of non-zero area. */
    public boolean canRightCrop() {
        if (bitmap == null || points == null) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = points[i];
            Point b = points[(i + 1) % 4];
            Point c = points[(i + 2) % 4];
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /** The points' bounding rectangle clipped to the bitmap, or null when it cannot be cropped. */
    public Bitmap crop() {
        if (!canRightCrop()) {
            return null;
        }
        int left = Math.min(Math.min(points[0].x, points[1].x), Math.min(points[2].x, points[3].x));
        int top = Math.min(Math.min(points[0].y, points[1].y), Math.min(points[2].y, points[3].y));
        int right = Math.max(Math.max(points[0].x, points[1].x), Math.max(points[2].x, points[3].x));
        int bottom = Math.max(Math.max(points[0].y, points[1].y), Math.max(points[2].y, points[3].y));
        left = Math.max(left, 0);
        top = Math.max(top, 0);
        right = Math.min(right, bitmap.getWidth());
        bottom = Math.min(bottom, bitmap.getHeight());
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
