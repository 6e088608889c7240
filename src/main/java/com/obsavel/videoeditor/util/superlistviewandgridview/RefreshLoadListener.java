package com.obsavel.videoeditor.util.superlistviewandgridview;

/**
 * Asked for the next page when the list is scrolled near its end.
 */
public interface RefreshLoadListener {
    /**
     * @param numberOfItems      items in the list's own adapter (headers not counted)
     * @param numberBeforeMore   how close to the end the list must get before this is called
     * @param currentItemPos     position after the last visible item
     */
    void onLoadMore(int numberOfItems, int numberBeforeMore, int currentItemPos);
}
