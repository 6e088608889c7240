/*
 * Handles a tap on the delete button by taking the item on the pager's current page. On KitKat and
 * later it refuses with a toast when the item's path is outside the external storage root.
 * Otherwise it opens a confirmation dialog showing a count of 1 and the size. The dialog gets a
 * DeleteConfirmListener that carries this listener, the item and its page index.
 */
package com.obsavel.album.activity;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import album.config.AlbumConfig;

import java.text.DecimalFormat;

class DeleteClickListener implements View.OnClickListener {
    /**
     * Shared with DeleteConfirmListener and DeleteResultCallback, which reach the pager and
     * adapter through it.
     */
    final ImageDetailActivity activity;
    DeleteClickListener(ImageDetailActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlbumConfig.lastOperationTime = System.currentTimeMillis();
        int index = activity.viewPager.getCurrentItem();
        LogUtil.debug(null, "onClick_" + index);
        final ImageDetailInfo imageDetail = activity.pagerAdapter.items.get(index);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            boolean enabled = imageDetail.path.startsWith(basePath);
            if (!enabled) {
                Toast.makeText(activity, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Converts bytes to megabytes: 3,670,016 bytes gives 3.5, which the one-decimal format
        // below renders as "3.5".
        final float mTotalSelectedSize = 0.0f + imageDetail.size / 1024f / 1024f;
        final String strSelectedCount = new DecimalFormat("##0.0").format(mTotalSelectedSize);
        String content = String.format(activity.getResources().getString(R.string.info_delete4), 1, strSelectedCount);
        DialogUtil.showDialog(activity,
                "", content, activity.getString(R.string.btn_delete),
                null, false, false,
                new DeleteConfirmListener(this,imageDetail,index), null, null, false);
    }
}
