/*
 * Lays out music material categories as square grid cells, two per row, each with a cover image, a
 * title and a marker image. Categories come in through setCategories, which replaces the list, or
 * appendCategories, which adds to it. Both refresh the grid. getView sizes each freshly inflated
 * cell from the screen dimension and the margin resource. It chooses whether to show the marker
 * from the category's old_code and ver_code, and hands any category with an old_code of 0 to the
 * MaterialCacheStore callback.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.store.MaterialCacheStore;
import org.xutils.common.util.DensityUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.List;

import org.xutils.image.ImageOptions;

public class MusicCategoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MaterialCategory> categories;
    /**
     * Called with saveCategory for every bound category whose old_code is 0, so it has to be
     * non-null whenever such a category is displayed.
     */
    private MaterialCacheStore callback;
    /**
     * Built once and reused for every cover load, with ic_load_bg passed as the drawable.
     */
    private ImageOptions imageOptions;

    public MusicCategoryAdapter(Context context, Boolean pushOpen, int showAddIcon, MaterialCacheStore callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        imageOptions = ImageOptionsUtil.createOptions(R.drawable.ic_load_bg, true, true, true);
    }

    public void appendCategories(List<MaterialCategory> categories) {
        // A null batch is ignored and causes no refresh.
        if (categories == null) {
            return;
        }
        // The first batch is adopted as the backing list itself rather than copied. Later appends
        // therefore add into the caller's list object.
        if (this.categories == null) {
            this.categories = categories;
            notifyDataSetChanged();
            return;
        }
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void setCategories(List<MaterialCategory> categories) {
        // Accepts null, which getCount reports as zero rows.
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (categories != null) {
            return categories.size();
        }
        return 0;
    }

    @Override
    public MaterialCategory getItem(int i) {
        if (categories != null) {
            return categories.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, regardless of its position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryHolder holder = null;
        // Sizing runs only when a new cell is inflated. Recycled cells keep the layout params set
        // here.
        if (convertView == null) {
            holder = new CategoryHolder();
            convertView = inflater.inflate(R.layout.adapter_music_category, null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_music_category_item);
            android.support.v7.widget.CardView cardLayout = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            RelativeLayout rlLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_music_category_title);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_music_category_cover);
            holder.markerView = (ImageView) convertView.findViewById(R.id.iv_music_category_marker);

            convertView.setTag(holder);

            // two items per row
            int screenWidth = (VideoEditorApplication.getScreenDimension(context, true)
                    - DensityUtil.dip2px(30.0F)) / 2;

            // Each cell is square, with side (screen dimension minus 30 dp) / 2. For example, a
            // 1080 px screen at density 3 has 30 dp = 90 px, giving (1080 - 90) / 2 = 495 px.
            AbsListView.LayoutParams gridParams = new AbsListView.LayoutParams(screenWidth, screenWidth);
            holder.itemLayout.setLayoutParams(gridParams);

            // The preview frame is inset by the margin on both sides. For example, a 6 px margin
            // in a 495 px cell gives 495 - 12 = 483 px square.
            int marginValue = DensityUtil.dip2px(context.getResources().getInteger(R.integer.material_grid_margin2));
            int materialWidth = screenWidth - marginValue * 2;
            RelativeLayout.LayoutParams flLayoutParams = new RelativeLayout.LayoutParams(materialWidth, materialWidth);
            holder.previewLayout.setLayoutParams(flLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        // getItem returns null only when categories is null, and getCount then reports no rows, so
        // getView is not reached in that case.
        final MaterialCategory category = getItem(position);
        holder.titleView.setText(category.getName());
        //显示图片
        VideoEditorApplication.getInstance().displayImage(category.getIcon_url(), holder.coverView, imageOptions);

        // An old_code of 0 hides the marker and passes the category to callback.saveCategory on every
        // bind. Otherwise the marker shows only while ver_code is greater than old_code.
        if (category.getOld_code() == 0) {
            holder.markerView.setVisibility(View.GONE);
            callback.saveCategory(category);
        } else if (category.getVer_code() > category.getOld_code()) {
            holder.markerView.setVisibility(View.VISIBLE);
        } else {
            holder.markerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class CategoryHolder {
        public LinearLayout itemLayout;
        public FrameLayout previewLayout;
        TextView titleView;
        ImageView coverView;
        ImageView markerView;
    }

}
