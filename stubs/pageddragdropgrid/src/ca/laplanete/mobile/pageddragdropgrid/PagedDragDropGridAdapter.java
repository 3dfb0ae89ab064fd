// Stand-in for the PagedDragDropGrid library's adapter type: what the grid asks of the pages and
// items it shows, and the changes a drag makes to them.
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

import java.util.Observer;

public interface PagedDragDropGridAdapter {

    int pageCount();

    int itemCountInPage(int page);

    /** The view of an item; the grid hands this view to its click listener. */
    View view(int page, int index);

    int rowCount();

    int columnCount();

    Object getItemAt(int page, int index);

    /** Whether the item may be dragged and deleted. */
    boolean isEditable(Object item);

    void printLayout();

    void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

    void moveItemToPreviousPage(int pageIndex, int itemIndex);

    void moveItemToNextPage(int pageIndex, int itemIndex);

    void deleteItem(Object item);

    /** Where the delete zone shows while dragging: 1 top, 2 bottom. */
    int deleteDropZoneLocation();

    boolean showRemoveDropZone();

    /** Width of a page in pixels; 0 for the grid's own width. */
    int getPageWidth(int page);

    boolean disableZoomAnimationsOnChangePage();

    /** The grid registers here to hear of changes to the pages. */
    void registerObserver(Observer observer);

    void unregisterObserver(Observer observer);
}
