// Stand-in for the PagedDragDropGrid library's PagedDragDropGrid: shows the adapter's pages side by
// side, one page per screen width, snapping to a page after a swipe; its DragDropGrid lays out and
// drags the items.
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.Observable;
import java.util.Observer;

public class PagedDragDropGrid extends HorizontalScrollView {

    private final DragDropGrid grid;
    private PagedDragDropGridAdapter adapter;
    private OnPageChangedListener pageChangedListener;
    private int currentPage;
    private boolean flung;

    private final Observer adapterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        grid = new DragDropGrid(context, this);
        addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(adapterObserver);
        }
        this.adapter = adapter;
        adapter.registerObserver(adapterObserver);
        grid.setAdapter(adapter);
        notifyDataSetChanged();
    }

    public DragDropGrid getDragDropGrid() {
        return grid;
    }

    /** Receives the clicked item's view (the one the adapter made). */
    public void setClickListener(View.OnClickListener listener) {
        grid.setClickListener(listener);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    /** Rebuilds the items from the adapter and stays on the current page while it still exists. */
    public void notifyDataSetChanged() {
        grid.reload();
        restoreCurrentPage(currentPage);
    }

    public int currentPage() {
        return currentPage;
    }

    public void restoreCurrentPage(final int page) {
        currentPage = page;
        post(new Runnable() {
            @Override
            public void run() {
                scrollToPage(page, false);
            }
        });
    }

    /** Back ends an edit in progress; other keys go the usual way. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && grid.isEditing()) {
            grid.cancelEditing();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    int pageCount() {
        return adapter == null ? 0 : adapter.pageCount();
    }

    void scrollToPage(int page, boolean smooth) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, count - 1));
        int x = grid.pageLeft(page);
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
        if (page != currentPage) {
            currentPage = page;
            if (pageChangedListener != null) {
                pageChangedListener.onPageChanged(this, page);
            }
        }
    }

    void scrollToNextPage() {
        if (currentPage + 1 < pageCount()) {
            scrollToPage(currentPage + 1, true);
        } else if (pageChangedListener != null) {
            pageChangedListener.scrollRightOnLastPage();
        }
    }

    void scrollToPreviousPage() {
        if (currentPage > 0) {
            scrollToPage(currentPage - 1, true);
        } else if (pageChangedListener != null) {
            pageChangedListener.scrollLeftOnFistPage();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        grid.setPageWidth(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void fling(int velocityX) {
        flung = true;
        if (velocityX > 0) {
            scrollToNextPage();
        } else {
            scrollToPreviousPage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            flung = false;
        }
        boolean handled = super.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            scrollToPage(grid.pageAt(getScrollX() + getWidth() / 2), true);
        }
        return handled;
    }
}
