package com.evvalio.byod.portal.modelkit.common.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

/**
 * Page indicator of the paged app grid: one short line per page in a centred row, the current
 * page's line highlighted. It follows the grid's page changes and passes them on to the listener
 * set with setOnPageChangeListener. With one page or none it draws nothing.
 */
public class LinePageIndicator extends View implements PageIndicator {

    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float gapWidth;
    private final float strokeWidth;

    private PagedDragDropGrid grid;
    private PagedDragDropGridAdapter adapter;
    private OnPageChangedListener listener;
    private int currentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        lineWidth = 12 * density;
        gapWidth = 4 * density;
        strokeWidth = 2 * density;
        paintSelected.setColor(0xFF1E9FE3);
        paintSelected.setStrokeWidth(strokeWidth);
        paintUnselected.setColor(Color.LTGRAY);
        paintUnselected.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setPagedDragDropGrid(PagedDragDropGrid mGrid) {
        this.grid = mGrid;
        if (mGrid != null) {
            mGrid.setOnPageChangedListener(this);
            currentPage = mGrid.currentPage();
        }
        invalidate();
    }

    @Override
    public void setPagedDragDropGridAdapter(PagedDragDropGridAdapter mAdapter) {
        this.adapter = mAdapter;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        int count = pageCount();
        if (grid != null) {
            currentPage = grid.currentPage();
        }
        if (currentPage >= count) {
            currentPage = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(OnPageChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCurrentItem(int item) {
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
        currentPage = newPageNumber;
        invalidate();
        if (listener != null) {
            listener.onPageChanged(sender, newPageNumber);
        }
    }

    @Override
    public void scrollRightOnLastPage() {
        if (listener != null) {
            listener.scrollRightOnLastPage();
        }
    }

    @Override
    public void scrollLeftOnFistPage() {
        if (listener != null) {
            listener.scrollLeftOnFistPage();
        }
    }

    private int pageCount() {
        return adapter == null ? 0 : adapter.pageCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * lineWidth + Math.max(0, count - 1) * gapWidth);
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + strokeWidth);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count <= 1) {
            return;
        }
        float total = count * lineWidth + (count - 1) * gapWidth;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float start = left + i * (lineWidth + gapWidth);
            canvas.drawLine(start, y, start + lineWidth, y, i == currentPage ? paintSelected : paintUnselected);
        }
    }
}
