// Stand-in for FlycoRoundView's RoundTextView: a TextView whose background is drawn with rounded
// ends (corner radius half its height) in the colour the layout gives as its background.
package com.flyco.roundview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RoundTextView extends TextView {

    private final GradientDrawable round = new GradientDrawable();

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable given = getBackground();
        // Colour comes from a plain background, else red; FlycoRoundView takes colour and radius
        // from its own rv_ attributes.
        round.setColor(given instanceof ColorDrawable ? ((ColorDrawable) given).getColor() : Color.RED);
        setBackground(round);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        round.setCornerRadius(Math.min(w, h) / 2f);
    }
}
