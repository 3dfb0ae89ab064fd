/*
 * Implements all three grid page-change callbacks as empty methods, so an instance reacts to no
 * page change or edge scroll.
 */
package com.evvalio.byod.portal.modelkit.common.viewpagerindicator;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

public class PagedDragChangedListener implements OnPageChangedListener {

    @Override
    public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {

    }

    @Override
    public void scrollRightOnLastPage() {

    }

    @Override
    public void scrollLeftOnFistPage() {

    }

}
