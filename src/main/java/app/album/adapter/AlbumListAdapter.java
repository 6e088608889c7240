/*
 * Adapts a list of ImageInfo albums to folder rows for a ListView. setItems swaps the list and
 * redraws, and getView fills each recycled row from the item at its position. Covers are decoded
 * through FolderAdapter's shared subsampling helper.
 */
package app.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.album.vo.ImageInfo;
import com.xcamera.bvideo.cam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of folder albums: cover, name and count. A row without a path (the trailing "create album"
 * entry of the copy/move picker) shows its name only.
 */
public class AlbumListAdapter extends BaseAdapter {

    public List<ImageInfo> items = new ArrayList<>();
    private final Context context;

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ImageInfo> items) {
        // A null list becomes an empty one, so getCount and getView never see null.
        this.items = items == null ? new ArrayList<ImageInfo>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_item_folder_row, parent, false);
        }
        ImageInfo info = items.get(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
        ImageView picView = (ImageView) convertView.findViewById(R.id.picView);
        titleView.setTag(info);
        // Rows with a path read as "name (count)", for example "Camera (12)"; a path-less row
        // shows just its name.
        titleView.setText(info.path == null ? info.name : info.name + " (" + info.count + ")");
        // Cleared first, because a recycled row would otherwise keep the previous album's cover
        // when this album has none.
        picView.setImageBitmap(null);
        if (info.coverPath != null) {
            // The cover is decoded near the album_cover_size dimension, not at full size.
            int size = context.getResources().getDimensionPixelSize(R.dimen.album_cover_size);
            picView.setImageBitmap(FolderAdapter.decodeSampled(info.coverPath, size));
        }
        return convertView;
    }
}
