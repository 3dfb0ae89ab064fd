/*
 * Draws a full rim circle and, while spinning, a fixed-length arc that moves forward by the time
 * elapsed, redrawing every animation frame. spin() sets the start time. Each onDraw moves the arc
 * by the time since the last frame and schedules the next frame; detaching from the window ends
 * the loop. The circle is centred in the padded content area and shrinks below circleRadius when
 * that area is too small.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinner of the progress dialog: a rim circle with a bar arc turning around it once spin()
 * was called.
 */
public class ProgressWheel extends View {

    /**
     * Length of the bar's arc, in degrees.
     */
    private static final float BAR_LENGTH = 80f;
    /**
     * Degrees per second.
     */
    private static final float SPIN_SPEED = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private int circleRadius;
    private final int barWidth;
    private boolean spinning;
    private float progress;
    private long lastTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = (int) (3 * density);
        circleRadius = (int) (28 * density);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(Color.LTGRAY);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(Color.GRAY);
    }

    /**
     * The radius of the wheel in pixels.
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        requestLayout();
        invalidate();
    }

    public void setBarColor(int barColor) {
        barPaint.setColor(barColor);
        invalidate();
    }

    public void setRimColor(int rimColor) {
        rimPaint.setColor(rimColor);
        invalidate();
    }

    /**
     * Starts turning the bar; it turns until the view goes away.
     */
    public void spin() {
        spinning = true;
        // Resets the clock so the first frame does not jump by the time since an earlier spin.
        lastTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the circle plus one bar width on each side. At density 2 the defaults give 56 *
        // 2 + 6 * 2 = 124 px before padding.
        int size = circleRadius * 2 + barWidth * 2;
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the circle, so the radius is kept small enough for it to stay
        // inside: 100 px of content with a 6 px stroke allows (100 - 6) / 2 = 47.
        float radius = Math.min(circleRadius, (Math.min(contentWidth, contentHeight) - barWidth) / 2f);
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A sweep of 360 degrees draws the whole rim, so the start angle has no visible effect.
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            // The advance is elapsed milliseconds times 270 / 1000: a 16 ms frame moves the bar
            // 4.32 degrees, and the modulo keeps progress below 360.
            progress = (progress + (now - lastTime) * SPIN_SPEED / 1000f) % 360f;
            lastTime = now;
            // Canvas angles start at three o'clock, so subtracting 90 puts progress 0 at the top.
            canvas.drawArc(circleBounds, progress - 90, BAR_LENGTH, false, barPaint);
            // Schedules the next frame; the loop continues for as long as spinning stays true.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the frame loop; after a later attach, spin() must be called again to restart it.
        spinning = false;
        super.onDetachedFromWindow();
    }
}
