/*
 * Adds swipe-to-go-back to any screen that extends it. Every touch goes through dispatchTouchEvent
 * to a lazily created GestureDetector. Its onFling turns a qualifying swipe into onBackPressed.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A screen that closes with a swipe from left to right, as the back key does. The swipe must be
 * mostly horizontal and at least FLING_MIN_DISTANCE long.
 */
public class BaseFlingBackActivity extends BaseActivity {

    /**
     * Minimum rightward travel in pixels between the down and up events.
     */
    private static final int FLING_MIN_DISTANCE = 150;
    /**
     * Minimum horizontal fling speed in pixels per second, as GestureDetector reports it.
     */
    private static final int FLING_MIN_VELOCITY = 200;

    private GestureDetector flingDetector;

    /**
     * Created on first touch rather than in a constructor, because it needs the activity as
     * context.
     */
    private GestureDetector getFlingDetector() {
        if (flingDetector == null) {
            flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The detector can report a fling without the starting event, so such flings
                    // are ignored.
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // Horizontal travel must exceed twice the vertical: dx=200, dy=80 closes the
                    // screen (200 > 160), while dy=120 does not (200 < 240).
                    if (dx > FLING_MIN_DISTANCE && Math.abs(dx) > Math.abs(dy) * 2
                            && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        return flingDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The views still get every event, so a swipe that starts on a button leaves it unpressed.
        getFlingDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
