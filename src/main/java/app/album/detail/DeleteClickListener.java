/*
 * Handles a tap on the detail screen's delete button. It checks the current pager item and refuses
 * files outside external storage on API 19 and above. Otherwise it shows a confirmation dialog
 * with the file's size in megabytes. The item and its pager index are captured at tap time and
 * passed to DeleteConfirmListener, which starts the deletion.
 */
package app.album.detail;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.album.vo.ImageDetailInfo;

import album.config.AlbumConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import java.text.DecimalFormat;

class DeleteClickListener implements View.OnClickListener {
    final ImageDetailFragment fragment;
    DeleteClickListener(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }
    public void onClick(View v) {
        AlbumConfig.lastOperationTime = System.currentTimeMillis();
        final int index = fragment.viewPager.getCurrentItem();
        LogUtil.debug(null, "onClick_" + index);
        // A missing adapter, a missing list or an empty list ends the tap without showing any
        // dialog.
        if (fragment.adapter == null) {
            return;
        }
        if (fragment.adapter.items == null) {
            return;
        }
        if (fragment.adapter.items.size() == 0) {
            return;
        }
        final ImageDetailInfo info = fragment.adapter.items.get(index);
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            String dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            if (!info.path.startsWith(dir)) {
                Toast.makeText(AlbumConfig.context,
                        R.string.info_alert1,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Bytes become megabytes with one decimal place: for example, 1,572,864 bytes gives 1.5,
        // formatted as "1.5".
        float size = info.size;
        float memory = 0;
        memory += (size / 1024 / 1024);
        DecimalFormat df = new DecimalFormat("##0.0");
        String m = df.format(memory);
        // The message template receives the count 1 and the size text as its two format arguments.
        String message = String
                .format(fragment.getResources()
                                .getString(
                                        R.string.info_delete4),
                        1,
                        m);
        
        DialogUtil.showDialog(fragment.activity,
                "", message, fragment.getString(R.string.btn_delete),
                null, false, false, new DeleteConfirmListener(this, info, index),null, null,false);
        
    }
}
