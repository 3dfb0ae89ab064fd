/*
 * Replaces CompoundButton's button drawable and background with its own drawing of the checked
 * state, at a default size of 50 by 30 dp. Toggling on click comes from CompoundButton once
 * setClickable enables it. onDraw only reads isChecked and isEnabled.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb: the thumb sits right on a
 * coloured track when checked, left on a grey one when not. A tap toggles it and tells the
 * OnCheckedChangeListener, as does setChecked with a new state.
 */
public class SwitchButton extends CompoundButton {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int defaultWidth;
    private final int defaultHeight;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        defaultWidth = (int) (50 * density);
        defaultHeight = (int) (30 * density);
        thumbPaint.setColor(Color.WHITE);
        setClickable(true);
        setFocusable(true);
        setBackground(null);
        setButtonDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize takes the default size plus padding unless the parent fixes or caps the
        // size.
        int width = resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn when the padding leaves no room.
        if (right <= left || height <= 0) {
            return;
        }
        track.set(left, top, right, bottom);
        trackPaint.setColor(isChecked() ? Color.parseColor("#4cd964") : Color.parseColor("#e5e5e5"));
        if (!isEnabled()) {
            // Disabled switches draw the track at half opacity. The colour is set anew on each
            // draw, which resets the alpha once the switch is enabled again.
            trackPaint.setAlpha(128);
        }
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(track, height / 2f, height / 2f, trackPaint);
        // The thumb inset is 8% of the height. A 60 px track gives inset 4.8 and radius 25.2, so
        // the thumb's centre is 30 px from the end on the checked or unchecked side.
        float inset = height * 0.08f;
        float radius = height / 2f - inset;
        float cx = isChecked() ? right - inset - radius : left + inset + radius;
        canvas.drawCircle(cx, top + height / 2f, radius, thumbPaint);
    }
}
