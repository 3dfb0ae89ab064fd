/*
 * Places every adapter item side by side in one row at its measured width and shifts the whole row
 * by scrollOffset. fillViews recreates all children whenever the adapter is set or changes;
 * onMeasure sizes them, and onLayout clamps the offset and positions them. Touches reach the items
 * until a sideways drag passes the touch slop. onInterceptTouchEvent then takes the gesture, and
 * the GestureDetector turns drags into offset changes and taps into item clicks.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row horizontal list of an adapter's views (the department path above the contact
 * lists). The row scrolls sideways when wider than the view; a tap on an item goes to the
 * OnItemClickListener with this view as the parent; setSelection scrolls the item into view.
 */
public class CHorizontalView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left; onLayout keeps it between 0 and the content width minus the
     * visible width.
     */
    private int scrollOffset;
    private int selection = INVALID_POSITION;
    /**
     * A one-shot flag: setSelection sets it and the next onLayout clears it, so later layouts do
     * not keep snapping back to the item.
     */
    private boolean scrollToSelection;
    private float downX;
    private boolean dragging;
    private final int touchSlop;
    private final GestureDetector gestureDetector;

    /**
     * Any data change rebuilds every child from scratch; views are not recycled.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public CHorizontalView(Context context) {
        this(context, null);
    }

    public CHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // shifts the items left; onLayout clamps the result.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index equals the adapter position, because fillViews adds one
                        // child per item in order.
                        performItemClick(child, i, adapter != null ? adapter.getItemId(i) : i);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so that its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled to the beginning.
        scrollOffset = 0;
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
    }

    /**
     * Scrolls the row so the item at that position is fully in view.
     */
    @Override
    public void setSelection(int position) {
        selection = position;
        scrollToSelection = true;
        requestLayout();
    }

    private void fillViews() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Added without a layout request per child; fillViews requests a single layout
                // after all children are in.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int maxHeight = 0;
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Fixed widths are honoured; other widths are measured unbounded, so each item gets
            // its natural width and the row may be wider than the view.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize caps the content width at the parent's limit; the part beyond it is what
        // scrolling reveals.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Brings the whole item into view with the smallest shift: with a visible width of 300,
        // items 100, 150 and 120 wide, and offset 0, selecting the third item (250 to 370) moves
        // the offset to 370 − 300 = 70.
        if (scrollToSelection && selection >= 0 && selection < getChildCount()) {
            int start = 0;
            for (int i = 0; i < selection; i++) {
                start += getChildAt(i).getMeasuredWidth();
            }
            int end = start + getChildAt(selection).getMeasuredWidth();
            if (end - scrollOffset > visibleWidth) {
                scrollOffset = end - visibleWidth;
            }
            // Checked after the end test, so an item wider than the view ends up aligned to its
            // start.
            if (start < scrollOffset) {
                scrollOffset = start;
            }
        }
        scrollToSelection = false;
        // Keeps the offset in range: in the example above it lies between 0 and 70, and a row
        // narrower than the view never scrolls.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, contentWidth - visibleWidth)));
        int x = getPaddingLeft() - scrollOffset;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                // The down event is fed to the detector here because, once the drag is
                // intercepted, later events come to onTouchEvent without it.
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Items get their own touches until the finger drags sideways, then the row scrolls.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // The drag state is reset when the gesture ends so that the next press starts undecided.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return handled || super.onTouchEvent(event);
    }
}
