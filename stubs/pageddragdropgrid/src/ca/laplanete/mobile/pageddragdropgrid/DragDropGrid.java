// Stand-in for the PagedDragDropGrid library's DragDropGrid: lays the items of every page out in
// rows and columns; a tap reports the item, a long press picks an editable item up to drag it onto
// another cell, to the next or previous page (held at the edge) or onto the delete zone.
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DragDropGrid extends ViewGroup {

    private static final long EDGE_HOLD_MILLIS = 600;
    private static final int DELETE_ZONE_TOP = 1;

    private final PagedDragDropGrid container;
    private final Paint dividerPaint = new Paint();
    private final Paint deleteZonePaint = new Paint();
    private final int touchSlop;
    private final int edgeWidth;
    private PagedDragDropGridAdapter adapter;
    private View.OnClickListener clickListener;
    private boolean showDivider;
    private int dividerWidth = 1;
    private int pageWidth;
    // page and index in page of each child, by child index
    private final List<int[]> positions = new ArrayList<>();

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private View pressed;
    private View dragged;
    private float grabX;
    private float grabY;
    private int edgeDirection;
    private boolean reloadPending;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    private final Runnable edgeHold = new Runnable() {
        @Override
        public void run() {
            moveDraggedToPage(edgeDirection);
        }
    };

    DragDropGrid(Context context, PagedDragDropGrid container) {
        super(context);
        this.container = container;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeWidth = (int) (24 * getResources().getDisplayMetrics().density);
        dividerPaint.setColor(Color.LTGRAY);
        deleteZonePaint.setColor(0x66FF0000);
        setWillNotDraw(false);
        setChildrenDrawingOrderEnabled(true);
    }

    void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
    }

    void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    void setPageWidth(int width) {
        if (width != pageWidth) {
            pageWidth = width;
            requestLayout();
        }
    }

    public void showDrive(boolean show) {
        showDivider = show;
        invalidate();
    }

    public void setDividerWidth(int width) {
        dividerWidth = Math.max(1, width);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    boolean isEditing() {
        return dragged != null;
    }

    /** Drops the item being dragged back into its cell. */
    public void cancelEditing() {
        removeCallbacks(longPress);
        removeCallbacks(edgeHold);
        if (dragged != null) {
            dragged.setTranslationX(0);
            dragged.setTranslationY(0);
            dragged.setScaleX(1f);
            dragged.setScaleY(1f);
            dragged = null;
            requestLayout();
            invalidate();
        }
        if (reloadPending) {
            reload();
        }
    }

    void reload() {
        if (dragged != null) {
            reloadPending = true;
            return;
        }
        reloadPending = false;
        removeAllViews();
        positions.clear();
        pressed = null;
        if (adapter == null) {
            return;
        }
        for (int page = 0; page < adapter.pageCount(); page++) {
            for (int i = 0; i < adapter.itemCountInPage(page); i++) {
                addView(adapter.view(page, i));
                positions.add(new int[]{page, i});
            }
        }
    }

    private int columns() {
        return Math.max(1, adapter == null ? 1 : adapter.columnCount());
    }

    private int rows() {
        return Math.max(1, adapter == null ? 1 : adapter.rowCount());
    }

    private int widthOfPage(int page) {
        int w = adapter == null ? 0 : adapter.getPageWidth(page);
        return w > 0 ? w : pageWidth;
    }

    int pageLeft(int page) {
        int left = 0;
        for (int p = 0; p < page; p++) {
            left += widthOfPage(p);
        }
        return left;
    }

    int pageAt(int x) {
        int count = adapter == null ? 0 : adapter.pageCount();
        int left = 0;
        for (int p = 0; p < count; p++) {
            left += widthOfPage(p);
            if (x < left) {
                return p;
            }
        }
        return Math.max(0, count - 1);
    }

    private int cellWidth(int page) {
        return widthOfPage(page) / columns();
    }

    private int cellHeight() {
        return getMeasuredHeight() / rows();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pages = adapter == null ? 0 : adapter.pageCount();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(Math.max(pageLeft(pages), pageWidth), height);
        int cellH = height / rows();
        for (int k = 0; k < getChildCount(); k++) {
            int page = positions.get(k)[0];
            getChildAt(k).measure(MeasureSpec.makeMeasureSpec(cellWidth(page), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns();
        int cellH = cellHeight();
        for (int k = 0; k < getChildCount(); k++) {
            int page = positions.get(k)[0];
            int index = positions.get(k)[1];
            int cellW = cellWidth(page);
            int left = pageLeft(page) + (index % cols) * cellW;
            int top = (index / cols) * cellH;
            getChildAt(k).layout(left, top, left + cellW, top + cellH);
        }
        if (dragged != null) {
            followFinger();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // the dragged item is drawn last, above the others
        int draggedIndex = dragged == null ? -1 : indexOfChild(dragged);
        if (draggedIndex < 0) {
            return drawingPosition;
        }
        if (drawingPosition == childCount - 1) {
            return draggedIndex;
        }
        return drawingPosition >= draggedIndex ? drawingPosition + 1 : drawingPosition;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (showDivider && adapter != null) {
            int cellH = cellHeight();
            for (int page = 0; page < adapter.pageCount(); page++) {
                int left = pageLeft(page);
                int cellW = cellWidth(page);
                for (int c = 1; c < columns(); c++) {
                    int x = left + c * cellW;
                    canvas.drawRect(x, 0, x + dividerWidth, getHeight(), dividerPaint);
                }
                for (int r = 1; r < rows(); r++) {
                    int y = r * cellH;
                    canvas.drawRect(left, y, left + widthOfPage(page), y + dividerWidth, dividerPaint);
                }
            }
        }
        super.dispatchDraw(canvas);
        if (dragged != null && adapter.showRemoveDropZone()) {
            int left = container.getScrollX();
            int zone = deleteZoneHeight();
            int top = adapter.deleteDropZoneLocation() == DELETE_ZONE_TOP ? 0 : getHeight() - zone;
            canvas.drawRect(left, top, left + widthOfPage(container.currentPage()), top + zone, deleteZonePaint);
        }
    }

    private int deleteZoneHeight() {
        return cellHeight() / 3;
    }

    private boolean inDeleteZone(float y) {
        if (!adapter.showRemoveDropZone()) {
            return false;
        }
        if (adapter.deleteDropZoneLocation() == DELETE_ZONE_TOP) {
            return y < deleteZoneHeight();
        }
        return y > getHeight() - deleteZoneHeight();
    }

    private View childAt(float x, float y) {
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // the items get no touches of their own: taps, presses and drags are the grid's
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null) {
            return false;
        }
        lastX = ev.getX();
        lastY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX;
                downY = lastY;
                moved = false;
                pressed = childAt(lastX, lastY);
                if (pressed != null) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop) {
                    moved = true;
                }
                if (dragged != null) {
                    drag();
                } else if (moved) {
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragged != null) {
                    drop();
                } else if (!moved && pressed != null && clickListener != null) {
                    clickListener.onClick(pressed);
                }
                pressed = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                cancelEditing();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag() {
        if (pressed == null) {
            return;
        }
        int[] pos = positions.get(indexOfChild(pressed));
        if (!adapter.isEditable(adapter.getItemAt(pos[0], pos[1]))) {
            return;
        }
        dragged = pressed;
        grabX = downX - dragged.getLeft();
        grabY = downY - dragged.getTop();
        dragged.setScaleX(1.1f);
        dragged.setScaleY(1.1f);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    private void followFinger() {
        dragged.setTranslationX(lastX - grabX - dragged.getLeft());
        dragged.setTranslationY(lastY - grabY - dragged.getTop());
    }

    private void drag() {
        followFinger();
        invalidate();
        int[] pos = positions.get(indexOfChild(dragged));
        float xInPage = lastX - container.getScrollX();
        int direction = xInPage < edgeWidth ? -1 : xInPage > widthOfPage(container.currentPage()) - edgeWidth ? 1 : 0;
        if (direction != edgeDirection) {
            removeCallbacks(edgeHold);
            edgeDirection = direction;
            if (direction != 0) {
                postDelayed(edgeHold, EDGE_HOLD_MILLIS);
            }
        }
        if (direction != 0 || pos[0] != container.currentPage()) {
            return;
        }
        // over another item of the same page: the two change places
        int page = pos[0];
        int col = (int) ((lastX - pageLeft(page)) / cellWidth(page));
        int row = (int) (lastY / cellHeight());
        int target = row * columns() + col;
        if (col < 0 || col >= columns() || row < 0 || row >= rows()
                || target == pos[1] || target >= adapter.itemCountInPage(page)) {
            return;
        }
        adapter.swapItems(page, pos[1], target);
        for (int[] other : positions) {
            if (other[0] == page && other[1] == target) {
                other[1] = pos[1];
                break;
            }
        }
        pos[1] = target;
        requestLayout();
    }

    private void moveDraggedToPage(int direction) {
        if (dragged == null || direction == 0) {
            return;
        }
        int[] pos = positions.get(indexOfChild(dragged));
        int landing = pos[0] + direction;
        if (landing < 0 || landing >= adapter.pageCount()) {
            if (direction > 0) {
                container.scrollToNextPage();
            } else {
                container.scrollToPreviousPage();
            }
            return;
        }
        if (direction > 0) {
            adapter.moveItemToNextPage(pos[0], pos[1]);
        } else {
            adapter.moveItemToPreviousPage(pos[0], pos[1]);
        }
        adapter.printLayout();
        // the item now ends the landing page; the views are made afresh and the drag goes on with its new view
        float scaleX = dragged.getScaleX();
        dragged = null;
        reload();
        int landingIndex = adapter.itemCountInPage(landing) - 1;
        for (int k = 0; k < positions.size(); k++) {
            if (positions.get(k)[0] == landing && positions.get(k)[1] == landingIndex) {
                dragged = getChildAt(k);
                dragged.setScaleX(scaleX);
                dragged.setScaleY(scaleX);
            }
        }
        if (!adapter.disableZoomAnimationsOnChangePage()) {
            setScaleX(0.9f);
            setScaleY(0.9f);
            animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
        container.scrollToPage(landing, true);
        edgeDirection = 0;
        requestLayout();
    }

    private void drop() {
        removeCallbacks(edgeHold);
        edgeDirection = 0;
        int[] pos = positions.get(indexOfChild(dragged));
        Object item = adapter.getItemAt(pos[0], pos[1]);
        boolean delete = inDeleteZone(lastY) && adapter.isEditable(item);
        cancelEditing();
        if (delete) {
            adapter.deleteItem(item);
            reload();
        }
        adapter.printLayout();
    }
}
