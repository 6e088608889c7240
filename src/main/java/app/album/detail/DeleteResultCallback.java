/*
 * Receives the outcome of the delete. On success it drops favourite records for the deleted paths,
 * sets refreshType to 1 and posts RemoveItemRunnable to the fragment's handler to update the
 * pager. onError does nothing, so a failed delete leaves the pager unchanged.
 */
package app.album.detail;

import album.config.AlbumConfig;
import album.scan.AlbumCallback;
import album.scan.AlbumDbManager;

import java.util.List;

class DeleteResultCallback implements AlbumCallback {
    final DeleteConfirmListener confirmListener;
    final List images;
    
    DeleteResultCallback(DeleteConfirmListener confirmListener, List list) {
        this.confirmListener = confirmListener;
        images = list;
    }
    public void onResult(Object paramObject1, Object paramObject2) {
        AlbumDbManager.getInstance().deleteFavouriteImagesByPath(images);
        AlbumConfig.refreshType = 1;
        confirmListener.clickListener.fragment.handler.post(new RemoveItemRunnable(this));
        if(confirmListener.clickListener.fragment.isFromCamera&&confirmListener.clickListener.fragment.adapter.items.size()==0){
        	confirmListener.clickListener.fragment.activity.onBackPressed();
        }
    }
    public void onError() {

    }
}
