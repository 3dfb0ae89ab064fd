// Stand-in for the watermark library's WaterMarkDrawable: fills its bounds with the background
// colour and repeats the given lines of text over them, tilted, as a watermark.
package com.cn.watermark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkDrawable extends Drawable {

    private static final float DEGREES = -30f;

    private final List<String> labels;
    private final int backgroundColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param labels lines of text, drawn one under the other
     * @param textColor text colour, unless MarkConst.markTextColor holds a colour
     * @param textSize text size in pixels
     * @param backgroundColor colour filled under the text
     */
    public WaterMarkDrawable(List<String> labels, int textColor, int textSize, int backgroundColor) {
        this.labels = new ArrayList<>(labels);
        this.backgroundColor = backgroundColor;
        paint.setColor(markColor(textColor));
        paint.setTextSize(textSize);
    }

    private static int markColor(int fallback) {
        if (!TextUtils.isEmpty(MarkConst.markTextColor)) {
            try {
                return Color.parseColor(MarkConst.markTextColor);
            } catch (IllegalArgumentException e) {
                // not a colour: keep the given one
            }
        }
        return fallback;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawColor(backgroundColor);
        if (labels.isEmpty()) {
            return;
        }
        float lineHeight = Math.max(paint.getFontSpacing(), paint.getTextSize());
        if (lineHeight <= 0) {
            return;
        }
        float blockWidth = 0;
        for (String label : labels) {
            blockWidth = Math.max(blockWidth, paint.measureText(label == null ? "" : label));
        }
        float stepX = blockWidth + lineHeight * 3;
        float stepY = lineHeight * (labels.size() + 3);
        // the tilted pattern must still cover the corners, so tile over the bounds' diagonal
        float diagonal = (float) Math.hypot(b.width(), b.height());
        canvas.save();
        canvas.clipRect(b);
        canvas.rotate(DEGREES, b.exactCenterX(), b.exactCenterY());
        int row = 0;
        for (float y = b.exactCenterY() - diagonal / 2; y < b.exactCenterY() + diagonal / 2; y += stepY, row++) {
            float shift = (row % 2) * stepX / 2;
            for (float x = b.exactCenterX() - diagonal / 2 - shift; x < b.exactCenterX() + diagonal / 2; x += stepX) {
                for (int i = 0; i < labels.size(); i++) {
                    String label = labels.get(i);
                    if (label != null) {
                        canvas.drawText(label, x, y + i * lineHeight, paint);
                    }
                }
            }
        }
        canvas.restore();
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
