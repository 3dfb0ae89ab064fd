// Stand-in for the material-menu library's MaterialMenuDrawable: draws the toolbar icon of the
// state it is set to (the project only uses the back arrow).
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * Only ARROW exists in this stub, while the library's enum also has BURGER, X and CHECK.
     */
    public enum IconState {
        ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private IconState state;

    MaterialMenuDrawable(int color, float strokeWidth, int size) {
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    void setIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // With no state set, this stub draws nothing, while the library's drawable starts out as
        // BURGER.
        if (state == null) {
            return;
        }
        Rect b = getBounds();
        float side = Math.min(b.width(), b.height()) * 0.6f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float half = side / 2f;
        path.reset();
        switch (state) {
            case ARROW:
                // shaft from right to left, then the two wings meeting at its left end
                path.moveTo(cx + half, cy);
                path.lineTo(cx - half, cy);
                path.moveTo(cx - half + half * 0.9f, cy - half * 0.9f);
                path.lineTo(cx - half, cy);
                path.lineTo(cx - half + half * 0.9f, cy + half * 0.9f);
                break;
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
