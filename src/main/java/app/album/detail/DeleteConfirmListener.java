/*
 * Runs when the delete is confirmed. The one captured item is wrapped in a list and handed to
 * AlbumManager.deleteImages. The DeleteResultCallback gets that same list, so its follow-up works
 * on exactly the files sent for deletion.
 */
package app.album.detail;

import android.view.View;

import com.obsavel.album.vo.ImageDetailInfo;

import album.scan.AlbumManager;

import java.util.ArrayList;
import java.util.List;

class DeleteConfirmListener implements View.OnClickListener {
    final DeleteClickListener clickListener;
    final ImageDetailInfo info;
    final int position;
    
    DeleteConfirmListener(DeleteClickListener clickListener, ImageDetailInfo info, int position) {
        this.clickListener = clickListener;
        this.info = info;
        this.position = position;
    }
    public void onClick(View v) {
        List<ImageDetailInfo> list = new ArrayList<ImageDetailInfo>();
        list.add(info);
        AlbumManager.getInstance().deleteImages(
                clickListener.fragment.activity,
                list,
                new DeleteResultCallback(this, list));
    }
}
