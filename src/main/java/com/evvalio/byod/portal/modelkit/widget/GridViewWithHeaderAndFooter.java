/*
 * Wraps the caller's adapter in a FooterAdapter whenever footers exist. The grid then shows the
 * items, fills the last item row with invisible cells, and gives each footer a row of its own.
 * Each footer sits in a FullWidthLayout that measures itself to the grid's inner width, so it
 * spans the row although it occupies one cell. addFooterView and setAdapter both rebuild the
 * wrapper. The row arithmetic uses this class's own numColumns field, which only setNumColumns
 * updates.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with footer views below the items, each footer taking a whole row. Item positions are
 * the adapter's own (the footers come after them), and footer rows are not clickable items.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * One wrapper per footer, in the order added. FooterAdapter reads this list directly, so this
     * order is the footer row order.
     */
    private final List<FrameLayout> footers = new ArrayList<>();
    private ListAdapter originalAdapter;
    private FooterAdapter footerAdapter;
    private int numColumns;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a view below the items, as wide as the grid.
     */
    public void addFooterView(View view) {
        FrameLayout container = new FullWidthLayout(getContext());
        // FrameLayout needs its own LayoutParams type; only width and height are carried over, so
        // margins and gravity from the old params are dropped.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
        }
        container.addView(view);
        footers.add(container);
        // Re-installing the current adapter rebuilds the wrapper so the new footer shows at once;
        // with no adapter yet, a later setAdapter picks the footer up.
        if (originalAdapter != null) {
            setAdapter(originalAdapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Kept at least 1 so the modulo and division in FooterAdapter never see zero or a negative
        // value: 3 stays 3, while auto-fit's -1 becomes 1.
        this.numColumns = Math.max(1, numColumns);
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its adapter, so a replaced wrapper no longer forwards
        // change notices.
        if (footerAdapter != null) {
            footerAdapter.release();
            footerAdapter = null;
        }
        originalAdapter = adapter;
        // Without footers the caller's adapter is set directly, so positions behave as in a plain
        // GridView.
        if (adapter != null && !footers.isEmpty()) {
            footerAdapter = new FooterAdapter(adapter);
            super.setAdapter(footerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * Holds a footer; measured as wide as the grid although it sits in the first column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width less its padding: a 400 px grid with 16 px padding on each
            // side gives 368. Before the grid is measured this is 0 or less, and the cell's own
            // width spec is used instead.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The items, empty cells up to the end of the last item row, then one row per footer: the
     * footer in the first cell and empty cells of its height after it.
     */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private View lastItemView;
        /**
         * Passes the wrapped adapter's change and invalidation notices on, so the grid recounts
         * padding and footer positions when items change.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        /**
         * Rounds the item count up to whole rows. With 4 columns, 10 items leave rest 2, giving 10
         * + 4 - 2 = 12; 8 items stay 8; 0 items give 0, so the footers start on the first row.
         */
        private int paddedItemCount() {
            int count = adapter.getCount();
            int rest = count % numColumns;
            return rest == 0 ? count : count + numColumns - rest;
        }

        @Override
        public int getCount() {
            // Example: 10 items, 4 columns and 2 footers give 12 + 2 * 4 = 20 positions. Positions
            // 12 to 15 are the first footer's row and 16 to 19 the second's.
            return paddedItemCount() + footers.size() * numColumns;
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only real item positions can be clicked or selected; padding and footer cells never
            // can.
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Padding and footer positions use the header/footer type, which the grid does not
            // recycle, so the wrapped adapter never receives them as convertView.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = adapter.getCount();
            if (position < count) {
                View view = adapter.getView(position, convertView, parent);
                // The last item's view is kept so the padding cells after it can match its row
                // height.
                if (position == count - 1) {
                    lastItemView = view;
                }
                return view;
            }
            int padded = paddedItemCount();
            View cell;
            if (position < padded) {
                // empty cells after the last item, as high as the items of that row
                cell = new View(parent.getContext());
                // Takes the last item's current height, which is 0 until that view has been laid
                // out, for example on the first layout pass.
                cell.setMinimumHeight(lastItemView != null ? lastItemView.getHeight() : 0);
            } else {
                // With 12 padded positions and 4 columns, position 17 gives offset 5, which is
                // footer 1, column 1, so a filler cell. Position 16 gives offset 4, column 0, so
                // the footer itself.
                int footerIndex = (position - padded) / numColumns;
                FrameLayout footer = footers.get(footerIndex);
                if ((position - padded) % numColumns == 0) {
                    // The same footer view is returned on every call, and a view can have only one
                    // parent, so it is detached from any other parent first.
                    ViewGroup oldParent = (ViewGroup) footer.getParent();
                    if (oldParent != null && oldParent != parent) {
                        oldParent.removeView(footer);
                    }
                    return footer;
                }
                cell = new View(parent.getContext());
                cell.setMinimumHeight(footer.getHeight());
            }
            // Filler cells keep their space but draw nothing.
            cell.setVisibility(View.INVISIBLE);
            return cell;
        }
    }
}
