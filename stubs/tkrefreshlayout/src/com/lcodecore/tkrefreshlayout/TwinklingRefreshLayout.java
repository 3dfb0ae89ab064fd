// Stand-in for TwinklingRefreshLayout: wraps one content view; pulling it down past the header
// height starts a refresh (the header spins until finishRefreshing), pulling it up at its end asks
// for more.
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;

    private final float density;
    private final int touchSlop;
    private ProgressLayout header;
    private RefreshListenerAdapter listener;
    private float headHeight;
    private float maxHeadHeight;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean overScrollBottomShow = true;
    private boolean refreshing;
    private float downY;
    private int dragDirection; // 1 pulling down, -1 pulling up, 0 none
    private float offset;
    private float pulledUp;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxHeadHeight = 150 * density;
        headHeight = 80 * density;
        setHeaderView(new ProgressLayout(context));
    }

    /**
     * TwinklingRefreshLayout's setHeaderView takes any IHeaderView, but this stub accepts only its
     * ProgressLayout.
     */
    public void setHeaderView(ProgressLayout headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.max(offset, 0), Gravity.TOP));
    }

    /** Farthest the header can be pulled, in dp. */
    public void setMaxHeadHeight(float maxHeightDp) {
        maxHeadHeight = maxHeightDp * density;
        headHeight = Math.min(headHeight, maxHeadHeight);
    }

    /** Whether the content moves up with a pull at its end. */
    public void setOverScrollBottomShow(boolean show) {
        overScrollBottomShow = show;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    /** Shows the refreshing header and calls onRefresh, as a pull far enough would. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        animateTo(headHeight);
        header.startSpinning();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        header.reset();
        animateTo(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void setOffset(float value) {
        offset = value;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = (int) Math.max(value, 0);
        header.setLayoutParams(lp);
        if (!refreshing) {
            header.onPullingDown(value / headHeight);
        }
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Decides from the move so far whether this touch is a pull; returns true once it is. */
    private boolean startDrag(float y) {
        if (dragDirection != 0) {
            return true;
        }
        if (refreshing) {
            return false;
        }
        float dy = y - downY;
        View content = content();
        if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) {
            dragDirection = 1;
        } else if (dy < -touchSlop && (enableLoadmore || overScrollBottomShow)
                && (content == null || !content.canScrollVertically(1))) {
            dragDirection = -1;
        }
        if (dragDirection != 0) {
            downY = y;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!startDrag(ev.getY())) {
                    return true;
                }
                float dy = (ev.getY() - downY) * DRAG_RATE;
                if (dragDirection > 0) {
                    setOffset(Math.max(0, Math.min(dy, maxHeadHeight)));
                } else {
                    pulledUp = Math.max(0, Math.min(-dy, maxHeadHeight));
                    if (overScrollBottomShow) {
                        setOffset(-pulledUp);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragDirection > 0 && released && offset >= headHeight) {
                    startRefresh();
                } else {
                    // Unlike TwinklingRefreshLayout, this stub has no footer and no
                    // finishLoadmore. TwinklingRefreshLayout shows a loading footer until
                    // finishLoadmore is called, while here onLoadMore fires once on release and
                    // the content springs back at once.
                    if (dragDirection < 0 && released && enableLoadmore && pulledUp >= headHeight && listener != null) {
                        listener.onLoadMore(this);
                    }
                    animateTo(0);
                }
                dragDirection = 0;
                pulledUp = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
