/*
 * Finishes a confirmed delete once AlbumManager reports a result. It removes the item's favourite
 * and detail records using the shared list and deletes the file if it is still on disk. It then
 * sets AlbumConfig.refreshType and rebuilds the pager on the UI thread so the deleted page
 * disappears.
 */
package com.obsavel.album.activity;

import album.config.AlbumConfig;
import album.scan.AlbumCallback;
import album.scan.AlbumDbManager;

import java.io.File;
import java.util.List;

class DeleteResultCallback implements AlbumCallback {
    final List list;
    final DeleteConfirmListener confirmListener;
    DeleteResultCallback(DeleteConfirmListener confirmListener, List imagePaths){
        this.confirmListener =confirmListener;
        this.list=imagePaths;
    }

    @Override
    public void onResult(Object data, Object extra) {
        AlbumDbManager.getInstance().deleteFavouriteImagesByPath(list);
        AlbumDbManager.getInstance().deleteImageDetails(list, true,confirmListener.deleteClickListener.activity);
        File file = new File(confirmListener.detailInfo.path);
        if (file.exists()) {
            file.delete();
        }
        AlbumConfig.refreshType = 1;
        // deleteImages calls back on its worker thread; the pager is rebuilt on the UI thread.
        confirmListener.deleteClickListener.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rebuildPager();
            }
        });
    }

    /**
     * Picks the next page from the stored position and the list size before removal. With 5 items,
     * deleting position 4 selects 3, and deleting position 2 selects 2, which after removal holds
     * the following item. With one item left the activity is backed out of, and the item is still
     * removed from the list.
     */
    private void rebuildPager() {
        // Clears the old page views before the adapter is set again.
        confirmListener.deleteClickListener.activity.viewPager.removeAllViews();
        int currentIndex = 0;
        if (confirmListener.deleteClickListener.activity.pagerAdapter.items.size() == 1) {
            confirmListener.deleteClickListener.activity.onBackPressed();
        }
        else if (confirmListener.position == 0) {
            currentIndex = 0;
        } else if (confirmListener.position == confirmListener.deleteClickListener.activity.pagerAdapter.items.size() - 1) {
            currentIndex = confirmListener.position - 1;
        } else if (confirmListener.position < confirmListener.deleteClickListener.activity.pagerAdapter.items.size() - 1) {
            currentIndex = confirmListener.position;
        }
        confirmListener.deleteClickListener.activity.pagerAdapter.items.remove(confirmListener.detailInfo);
        confirmListener.deleteClickListener.activity.viewPager.setAdapter(confirmListener.deleteClickListener.activity.pagerAdapter);
        confirmListener.deleteClickListener.activity.viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Nothing is updated here on error, so the pager keeps showing the item.
     */
    @Override
    public void onError() {

    }
}
