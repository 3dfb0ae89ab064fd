/*
 * A View that draws the overlay of an image-cropping screen. It draws a square crop frame inset
 * BORDERDISTANCE pixels from the left and right edges and centred vertically, with a
 * semi-transparent mask over everything outside the square and a thin white outline around it.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

    /**
     * Reused on every draw; its colour and stroke width are set again before each use in onDraw.
     */
    private Paint mPaint = new Paint();

    public static final int BORDERDISTANCE = 50;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // 正方形裁剪框的边长
        int borderlength = width - 2 * BORDERDISTANCE;

        // 裁剪框外的半透明遮罩
        mPaint.setColor(0xaa000000);
        // The four rectangles cover the strips above, below, left of and right of the square,
        // leaving only the square itself undimmed.
        canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
        canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
        canvas.drawRect(0, (height - borderlength) / 2, BORDERDISTANCE, (height + borderlength) / 2, mPaint);
        canvas.drawRect(BORDERDISTANCE + borderlength, (height - borderlength) / 2, width, (height + borderlength) / 2, mPaint);

        // 裁剪框的白色边线
        mPaint.setColor(0xffffffff);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE, (height - borderlength) / 2, mPaint);
        canvas.drawLine(BORDERDISTANCE, (height + borderlength) / 2, width - BORDERDISTANCE, (height + borderlength) / 2, mPaint);
        canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, BORDERDISTANCE, (height + borderlength) / 2, mPaint);
        canvas.drawLine(width - BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE, (height + borderlength) / 2, mPaint);
    }

}
