package app.album.detail;

import album.config.AlbumConfig;

/**
 * Rebuilds the pager after a delete. The list is checked before the item is removed, and at the
 * threshold the activity pops back.
 */
class RemoveItemRunnable implements Runnable {
    final DeleteResultCallback resultCallback;
    RemoveItemRunnable(DeleteResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
    public void run() {
        resultCallback.confirmListener.clickListener.fragment.viewPager
                .removeAllViews();
        int newIndex = 0;

        boolean showBackButton = false;
        if ("favourite".equals(resultCallback.confirmListener.clickListener.fragment.type) 
                || "moment".equals(resultCallback.confirmListener.clickListener.fragment.type)) {
            showBackButton = true;
        }
        // The threshold is 1 for favourite and moment lists and 0 otherwise: a folder list is the
        // album cache, which deleteImages has already shortened.
        int size = showBackButton?1:0;
         if (resultCallback.confirmListener.clickListener.fragment.adapter.items.size() == size) {// 返回主界面
             resultCallback.confirmListener.clickListener.fragment.activity.popBackStack(1);
         } else {
             // 0 stays 0, the last position goes to position-1, and any other position stays,
             // showing the item that moves into it. The count is the one before the delete: a
             // folder list has already lost the item.
             int count = resultCallback.confirmListener.clickListener.fragment.adapter.items.size()
                     + (resultCallback.confirmListener.clickListener.fragment.adapter.items.contains(resultCallback.confirmListener.info) ? 0 : 1);
             if (resultCallback.confirmListener.position == 0) {

             } else if (resultCallback.confirmListener.position == count - 1) {
                 newIndex = resultCallback.confirmListener.position - 1;
             } else if (resultCallback.confirmListener.position < count - 1) {
                 newIndex = resultCallback.confirmListener.position;
             }
         }
        resultCallback.confirmListener.clickListener.fragment.adapter.items.remove(resultCallback.confirmListener.info);
        resultCallback.confirmListener.clickListener.fragment.viewPager.setAdapter(resultCallback.confirmListener.clickListener.fragment.adapter);
        resultCallback.confirmListener.clickListener.fragment.viewPager.setCurrentItem(newIndex);
        AlbumConfig.pendingAction = 3;
    }
}
