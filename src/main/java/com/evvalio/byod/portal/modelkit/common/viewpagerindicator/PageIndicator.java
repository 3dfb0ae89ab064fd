/*
 * Declares a page indicator that listens for page changes on a PagedDragDropGrid, takes the grid
 * and its adapter, and can refresh, select a page or forward changes to a listener.
 */
package com.evvalio.byod.portal.modelkit.common.viewpagerindicator;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

public interface PageIndicator extends OnPageChangedListener {

	void setPagedDragDropGrid(PagedDragDropGrid mGrid);
	void setPagedDragDropGridAdapter(PagedDragDropGridAdapter mAdapter);


    void notifyDataSetChanged();
    void setOnPageChangeListener(OnPageChangedListener listener);

    void setCurrentItem(int item);

}
