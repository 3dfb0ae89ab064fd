/*
 * Grid lines for the apps page. getItemOffsets reserves a strip on the right and bottom of each
 * cell, and onDraw paints into that strip. Both use isCell, so space is reserved exactly where
 * lines are drawn.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvalio.byod.portal.modelkit.R;

/**
 * Draws the grid lines of the apps page: a thin line on the right and bottom edge of each app
 * cell. Rows that span the whole width (banner, category titles, margins) get no lines.
 */
public class DividerAppItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One paint is shared by every draw call; it is set once in the constructor.
     */
    private final Paint paint = new Paint();
    private final int dividerWidth;

    public DividerAppItemDecoration(Context context) {
        paint.setColor(context.getResources().getColor(R.color.line_divier_color));
        paint.setStyle(Paint.Style.FILL);
        // The line is 0.7 dp rounded, but at least 1 px. Example: density 3 gives 2.1, so 2 px;
        // density 1 gives 0.7, which rounds to 1.
        dividerWidth = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.7f));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isCell(view, parent)) {
            // Offsets only on the right and bottom; the cell to the left or above supplies the
            // other edges.
            outRect.set(0, 0, dividerWidth, dividerWidth);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!isCell(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The box includes the child's margins, so the lines run outside the margin area
            // instead of over the content.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // right edge, running down past the bottom line so the corners meet
            c.drawRect(right, top, right + dividerWidth, bottom + dividerWidth, paint);
            // bottom edge
            c.drawRect(left, bottom, right, bottom + dividerWidth, paint);
        }
    }

    /**
     * A cell is a child that takes one span of a grid with more than one column.
     */
    private boolean isCell(View view, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            // Outside a grid, every child is treated as a cell and gets lines.
            return true;
        }
        GridLayoutManager grid = (GridLayoutManager) manager;
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            // A child with no adapter position, such as one animating out, is treated as not a
            // cell, so it gets no offset and no line.
            return false;
        }
        // Anything narrower than the full width counts as a cell. Example: with 4 columns, a span
        // of 1 or 2 is a cell, while a banner with span 4 is not.
        return grid.getSpanSizeLookup().getSpanSize(position) < grid.getSpanCount();
    }
}
