/*
 * Backs the media grids of the folder, favourite and moment pages with ImageDetailInfo items. Each
 * cell gets a thumbnail: a video frame for media type 0, otherwise an image decoded down to about
 * a third of the screen width. Videos also get an mm:ss duration, and a check mark shows when the
 * owning page is in select mode. The owning BaseFragment's selectMode field is read on every
 * getView call, so toggling it only shows after the grid redraws.
 */
package app.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.album.vo.ImageDetailInfo;
import com.xcamera.bvideo.cam.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import album.scan.MomentImageGenerator;
import app.album.detail.BaseFragment;

/**
 * Media grid of one folder (or of the favourites / a moment). Items without a path are blank
 * placeholders shown while the list loads. In the page's select mode the selected items show a check.
 */
public class FolderAdapter extends BaseAdapter {

    public List<ImageDetailInfo> items = new ArrayList<>();
    private final Context context;
    private final BaseFragment fragment;
    private final int thumbSize;

    public FolderAdapter(Context context, BaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        // The target thumbnail edge is a third of the screen width; for example, 1080 px wide
        // gives 360 px.
        this.thumbSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void setItems(List<ImageDetailInfo> items) {
        // Null becomes an empty list, so getCount and getView never fail on a missing list.
        this.items = items == null ? new ArrayList<ImageDetailInfo>() : items;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.album_item_folder_grid, parent, false);
        }
        ImageDetailInfo info = items.get(position);
        ImageView picView = (ImageView) convertView.findViewById(R.id.picView);
        TextView timeView = (TextView) convertView.findViewById(R.id.timeView);
        ImageView selectedView = (ImageView) convertView.findViewById(R.id.selectedView);
        View selectBackView = convertView.findViewById(R.id.selectBackView);
        timeView.setTag(info);
        // Placeholder items (null path) get no bitmap, which also clears a recycled cell's old
        // picture.
        picView.setImageBitmap(info.path == null ? null : loadThumbnail(info));
        if (info.path != null && info.mediaType == 0) {
            // Duration is in milliseconds; for example, 125000 ms gives 125 s, shown as "02:05".
            // Minutes are not capped, so an hour-long clip reads "60:00".
            long seconds = info.duration / 1000;
            timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
        // An item counts as selected only when the page is in select mode and its selected flag is
        // 1. Outside select mode both the check and its backdrop are hidden.
        boolean selected = fragment != null && fragment.selectMode && info.selected == 1;
        selectedView.setVisibility(fragment != null && fragment.selectMode ? View.VISIBLE : View.GONE);
        selectedView.setImageResource(selected ? R.drawable.ic_check : R.drawable.ic_unselected);
        selectBackView.setVisibility(selected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private Bitmap loadThumbnail(ImageDetailInfo info) {
        try {
            // Type 0 items are videos: their thumbnail is a frame taken from the file at the
            // mini-kind size.
            if (info.mediaType == 0) {
                return ThumbnailUtils.createVideoThumbnail(info.path, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            return decodeSampled(info.path, thumbSize);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes an image subsampled to about size x size pixels. */
    static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the bounds and allocates no pixels, so the sample factor can
        // be computed from outWidth and outHeight before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The factor comes from MomentImageGenerator, given the image bounds and a square target
        // of size pixels.
        options.inSampleSize = MomentImageGenerator.calculateInSampleSize(options.outWidth, options.outHeight,
                size, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
