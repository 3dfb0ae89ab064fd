// Stand-in for the lock-pattern library's LockPatternIndicator: a small 3x3 grid of dots that
// shows which cells a pattern uses.
package com.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class LockPatternIndicator extends View {

    private final boolean[][] marked = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Marks the cells of the pattern. */
    public void setIndicator(List<LockPatternView.Cell> pattern) {
        clear();
        for (LockPatternView.Cell cell : pattern) {
            marked[cell.getRow()][cell.getColumn()] = true;
        }
        invalidate();
    }

    /** Shows no cell marked. */
    public void setDefaultIndicator() {
        clear();
        invalidate();
    }

    private void clear() {
        for (boolean[] row : marked) {
            java.util.Arrays.fill(row, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
        float radius = side * 0.3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float cx = getPaddingLeft() + side * (c + 0.5f);
                float cy = getPaddingTop() + side * (r + 0.5f);
                paint.setStyle(marked[r][c] ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(marked[r][c] ? Color.parseColor("#FF3F8FF0") : Color.parseColor("#FFCCCCCC"));
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
