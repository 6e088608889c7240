/*
 * Runs when the delete is confirmed: wraps the single item in a list and asks AlbumManager to
 * delete it, passing a DeleteResultCallback that holds this listener and that same list.
 */
package com.obsavel.album.activity;

import android.view.View;

import com.obsavel.album.vo.ImageDetailInfo;

import album.scan.AlbumManager;

import java.util.ArrayList;
import java.util.List;

class DeleteConfirmListener implements View.OnClickListener {
    final ImageDetailInfo detailInfo;
    /**
     * Page index captured at tap time; rebuildPager uses it to pick the page shown after removal.
     */
    final int position;
    final DeleteClickListener deleteClickListener;
    DeleteConfirmListener( DeleteClickListener clickListener,ImageDetailInfo imageDetailInfo, int position){
        this.deleteClickListener = clickListener;
        this.detailInfo = imageDetailInfo;
        this.position = position;

    }

    @Override
    public void onClick(View v) {
        final List list = new ArrayList<ImageDetailInfo>();
        list.add(detailInfo);
        AlbumManager.getInstance().deleteImages(deleteClickListener.activity, list, new DeleteResultCallback(this,list));
    }
}
