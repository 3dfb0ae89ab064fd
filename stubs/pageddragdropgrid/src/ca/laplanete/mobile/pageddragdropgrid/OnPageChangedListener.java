// Stand-in for the PagedDragDropGrid library's page listener: the page shown changed, or a scroll
// went past the first or last page.
package ca.laplanete.mobile.pageddragdropgrid;

public interface OnPageChangedListener {

    void onPageChanged(PagedDragDropGrid sender, int newPageNumber);

    void scrollRightOnLastPage();

    void scrollLeftOnFistPage();
}
