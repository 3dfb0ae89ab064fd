/*
 * An ImageView that, when built from XML, starts the rotate_loading animation. A custom
 * interpolator quantizes the animation's progress into discrete frames, so the image jumps between
 * fixed positions instead of turning smoothly.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evvalio.byod.portal.modelkit.R;

public class CProgressView extends ImageView {

    public CProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAnimation(attrs);
    }

    public CProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(attrs);
    }

    /**
     * The context-only constructor starts no animation; callers must invoke
     * setAnimation(frameCount, duration) themselves.
     */
    public CProgressView(Context context) {
        super(context);
    }

    private void setAnimation(AttributeSet attrs) {
        // Default of 180 steps over 4000 ms, about 22 ms per step.
        setAnimation(180, 4000);
    }

    public void setAnimation(final int frameCount, int duration) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading);
        animation.setDuration(duration);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Snaps progress down to the nearest step; with frameCount 180, input 0.503 gives
                // floor(90.54) = 90, and 90/180 = 0.5, so progress stays at 0.5 until the next
                // step.
                return (float) Math.floor(frameCount * input) / (float) frameCount;
            }
        });
        startAnimation(animation);
    }

}
