/*
 * Draws a window over the view's whole area. onDraw centres maskWidth by maskHeight, shifts that
 * by the offset, fills everything else through an even-odd path and strokes a rounded border.
 * While the scan line is on, each draw moves the band and posts the next frame, so the animation
 * keeps itself going until the flag is cleared.
 */
package com.example.yx.graphicscanking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything around a centred rounded rectangle and, while the scan line is on, sweeps a
 * shaded band down that rectangle, over and over.
 */
public class MaskView extends View {
    private static final long FRAME_MS = 16;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scanPaint = new Paint();
    private final Path maskPath = new Path();
    private final RectF maskRect = new RectF();

    private int maskWidth;
    private int maskHeight;
    private int offsetX;
    private int offsetY;
    private float radius;
    private boolean showScanLine;
    private int scanStartColor;
    private int scanEndColor;
    private int scanSpeed;
    private int scanSpread;
    private int scanPosition;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setMaskSize(int width, int height) {
        maskWidth = width;
        maskHeight = height;
        invalidate();
    }

    public void setMaskOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    /**
     * Only size, offset and setShowScanLine trigger a redraw. This and the other style setters
     * take effect on the next draw.
     */
    public void setMaskLineColor(int color) {
        linePaint.setColor(color);
    }

    public void setMaskLineWidth(int width) {
        linePaint.setStrokeWidth(width);
    }

    public void setMaskRadius(int radius) {
        this.radius = radius;
    }

    public void setScanGradient(int startColor, int endColor) {
        scanStartColor = startColor;
        scanEndColor = endColor;
    }

    public void setScanSpeed(int speed) {
        scanSpeed = speed;
    }

    public void setScanGradientSpread(int spread) {
        scanSpread = spread;
    }

    public void setShowScanLine(boolean show) {
        showScanLine = show;
        scanPosition = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a 1080 px view and a 900 px mask, left = 90 + offsetX; a mask wider than the view
        // gives a negative left.
        float left = (getWidth() - maskWidth) / 2f + offsetX;
        float top = (getHeight() - maskHeight) / 2f + offsetY;
        maskRect.set(left, top, left + maskWidth, top + maskHeight);

        maskPath.reset();
        // Under EVEN_ODD, the area covered by both the full rect and the rounded rect is left
        // unfilled, which cuts the window out of the dim layer.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRoundRect(maskRect, radius, radius, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRoundRect(maskRect, radius, radius, linePaint);

        if (showScanLine && maskHeight > 0) {
            // The band's leading edge has the first colour and fades to the second behind it.
            float lineY = maskRect.top + scanPosition;
            scanPaint.setShader(new LinearGradient(0, lineY, 0, lineY - scanSpread,
                    scanStartColor, scanEndColor, Shader.TileMode.CLAMP));
            canvas.save();
            // The band starts above the window and ends below it, so clipping to maskRect keeps it
            // from showing outside.
            canvas.clipRect(maskRect);
            canvas.drawRect(maskRect.left, lineY - scanSpread, maskRect.right, lineY, scanPaint);
            canvas.restore();
            // With height 400, spread 100 and speed 10, the drawn positions run 0, 10, up to 500.
            // The next value, 510, passes 500 and wraps to 0, so the band's tail fully leaves the
            // bottom before it restarts.
            scanPosition += scanSpeed;
            if (scanPosition > maskHeight + scanSpread) {
                scanPosition = 0;
            }
            // Posting from onDraw gives about 60 frames a second while the flag holds; with a
            // speed of zero the band stands still but keeps redrawing.
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
