/*
 * Binds theme cells for a grid from a list of FilterItem. getView reuses one ViewHolder per cell
 * and redraws each from the item and the adapter's state: the selected position, whether selection
 * is shown, the orientation with its rotation, and the animate flag. The setters change that state
 * and call notifyDataSetChanged, so the grid redraws with the new values; setOrientation also
 * clears the animate flag 500 ms later.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.view.DownloadProgressBar;
import com.obsavel.videoeditor.view.RotateViewGroup;
import com.xcamera.bvideo.cam.R;

import java.util.List;

/**
 * Theme grid cells: icon, name, selection highlight, lock for VIP/pro themes and, for themes still
 * to be downloaded, a download icon with progress views tagged "pb"/"iv_down"/"tv_process" + id.
 */
public class ThemeAdapter extends BaseAdapter {

    private final Context context;
    private final List<FilterItem> items;
    private final boolean showTitle;
    private boolean selectable = true;
    /**
     * -1 means no cell is selected.
     */
    private int selectedPosition = -1;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private int rotation;
    private boolean animating;
    /**
     * Created on the thread that builds the adapter; it only runs the delayed reset in
     * setOrientation.
     */
    private final Handler handler = new Handler();

    public class ViewHolder {
        public View itemView;
        public RotateViewGroup rotateLayout;
        public ImageView image;
        public TextView text;
        public ImageView lockIcon;
        public ImageView downloadIcon;
        public DownloadProgressBar progressBar;
        public TextView progressText;
    }

    /** style: the callers' layout style attribute; every cell uses the one theme cell layout. */
    public ThemeAdapter(Context context, List<FilterItem> items, boolean showTitle, int style) {
        this.context = context;
        this.items = items;
        this.showTitle = showTitle;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_theme_item, parent, false);
            holder = new ViewHolder();
            holder.rotateLayout = (RotateViewGroup) view.findViewById(R.id.theme_rotate_layout);
            // The rotate layout doubles as the item view; on each bind it is tagged with that
            // cell's FilterItem, replacing the tag of a recycled cell.
            holder.itemView = holder.rotateLayout;
            holder.image = (ImageView) view.findViewById(R.id.theme_image);
            holder.text = (TextView) view.findViewById(R.id.theme_text);
            holder.lockIcon = (ImageView) view.findViewById(R.id.theme_lock);
            holder.downloadIcon = (ImageView) view.findViewById(R.id.theme_download);
            holder.progressBar = (DownloadProgressBar) view.findViewById(R.id.theme_progress);
            holder.progressText = (TextView) view.findViewById(R.id.theme_progress_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FilterItem item = getItem(position);
        holder.itemView.setTag(item);
        holder.rotateLayout.setOrientation(orientation, rotation, animating);
        // An imageRes of 0 falls back to the default camera picture.
        if (item.imageRes != 0) {
            holder.image.setImageResource(item.imageRes);
        } else {
            holder.image.setImageResource(R.drawable.bg_default_camera_pic);
        }
        holder.text.setText(item.title);
        holder.text.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        // Highlights only when selection is enabled and this is the selected position, so
        // setSelectable(false) hides the highlight without losing the position.
        boolean selected = selectable && position == selectedPosition;
        holder.image.setSelected(selected);
        holder.text.setSelected(selected);
        // Locked when any of the three flags is 1 and the user is not subscribed.
        boolean locked = (item.vipFlag == 1 || item.proFlag == 1 || item.isPro == 1)
                && !SettingsUtil.isSubscribed(context) && !SettingsUtil.isSubscribed(context);
        holder.lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
        // Example: theme id 5 gives the tags "pb5", "iv_down5" and "tv_process5"; they are set
        // again on each bind, so a lookup by tag finds the cell now showing that theme.
        holder.progressBar.setTag("pb" + item.id);
        holder.downloadIcon.setTag("iv_down" + item.id);
        holder.progressText.setTag("tv_process" + item.id);
        // The download icon shows only for downloadState 1, and the progress views start hidden on
        // every bind.
        holder.downloadIcon.setVisibility(item.downloadState == 1 ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
        return view;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        setSelectedPosition(index);
    }

    public void setSelectedPosition(int position) {
        // Choosing a position also turns selection back on.
        selectable = true;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Selects the cell of the theme with this id; none when no cell has it. */
    public void setSelectedThemeId(int themeId) {
        // Example: no item has the id, so position stays -1 and no cell is highlighted.
        int position = -1;
        for (int i = 0; i < getCount(); i++) {
            if (items.get(i).id == themeId) {
                position = i;
                break;
            }
        }
        setSelectedPosition(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOrientation(ScreenOrientation orientation, int rotation, boolean anim) {
        this.orientation = orientation;
        this.rotation = rotation;
        this.animating = anim;
        notifyDataSetChanged();
        // After 500 ms later binds, such as while scrolling, apply the rotation without animating.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, 500);
    }
}
