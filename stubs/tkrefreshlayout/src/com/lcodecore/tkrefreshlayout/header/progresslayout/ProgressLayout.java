// Stand-in for TwinklingRefreshLayout's ProgressLayout header: a circular progress mark that
// grows while the list is pulled down and spins while it refreshes.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ProgressLayout extends View {

    private static final long TURN_MILLIS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float fraction;
    private boolean spinning;
    private long spinStart;

    public ProgressLayout(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#FF3F8FF0"));
    }

    /** How far the pull has gone towards the refresh height (1 = far enough to refresh). */
    public void onPullingDown(float fraction) {
        // In the library, IHeaderView.onPullingDown also takes the max and refresh heights. Here
        // only the fraction arrives, clamped to 0..1.
        this.fraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    public void startSpinning() {
        spinning = true;
        spinStart = System.currentTimeMillis();
        postInvalidateOnAnimation();
    }

    public void reset() {
        spinning = false;
        fraction = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(12 * getResources().getDisplayMetrics().density, getHeight() / 3f);
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (spinning) {
            float turn = ((System.currentTimeMillis() - spinStart) % TURN_MILLIS) / (float) TURN_MILLIS;
            canvas.drawArc(oval, 360 * turn, 270, false, paint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(oval, -90, 300 * fraction, false, paint);
        }
    }
}
