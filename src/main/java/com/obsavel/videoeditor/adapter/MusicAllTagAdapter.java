/*
 * Binds groups of music tags into list rows, each with a group icon, a title and a tag cloud whose
 * chips read '#name'. Groups accumulate through appendTags and are emptied through clearTags.
 * getView rebuilds the chip labels from the group's tag list on every bind and picks one of three
 * chip backgrounds by row position. Tapping a chip packs the chosen tag's name and id into a
 * Bundle, along with the pushOpen and showAddIcon values given at construction. It then opens the
 * music material screen, either for a result or plainly.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.gsonentity.MusicAllTag;
import com.obsavel.videoeditor.gsonentity.MusicTag;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

import org.xutils.image.ImageOptions;

public class MusicAllTagAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MusicAllTag> tags;
    private ImageOptions imageOptions;

    /**
     * Forwarded to the material screen as is_show_add_icon. A value of 1 also makes chip taps open
     * that screen for a result.
     */
    private int showAddIcon;

    /**
     * Unboxed by bundle.putBoolean when a chip is tapped, so it has to be non-null by then.
     */
    private Boolean pushOpen=false;

    public MusicAllTagAdapter(Context context,Boolean pushOpen,int showAddIcon) {
        this.context = context;
        this.showAddIcon=showAddIcon;
        inflater = LayoutInflater.from(context);
        // Created once here and only ever appended to or cleared afterwards, so this list object
        // stays the same for the adapter's lifetime.
        tags=new ArrayList<>();
        String url = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";

        // Built once and reused for every group icon, with ic_music_taglibrary passed as the
        // drawable.
        imageOptions = ImageOptionsUtil.createOptions(R.drawable.ic_music_taglibrary, true, true, true);
        this.pushOpen=pushOpen;
    }

    @Override
    public int getCount() {
        if (tags != null) {
            return tags.size();
        }
        return 0;
    }

    @Override
    public MusicAllTag getItem(int i) {
        return tags.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final MusicAllTag musicAllTag = getItem(position);
        TagHolder holder = null;
        if (view == null) {
            holder = new TagHolder();
            view = inflater.inflate(R.layout.adapter_music_all_tags, viewGroup, false);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_tag_icon);
            holder.titleView = (TextView) view.findViewById(R.id.tv_tag_name);
            holder.tagCloudView=(TagCloudView)view.findViewById(R.id.tag_cloud_view);
            view.setTag(holder);

        } else {
            holder = (TagHolder) view.getTag();
        }
        MusicAllTag tag = tags.get(position);
        VideoEditorApplication.getInstance().displayImage(tag.getIcon_url(), holder.iconView, imageOptions);
        holder.titleView.setText(tag.getName());
        // This local list shadows the tags field. Inside the click listener the field is therefore
        // reached as MusicAllTagAdapter.this.tags.
        final List<String> tags = new ArrayList<>();

        // Each chip label is '#' plus the tag name, so a tag named rock becomes '#rock'. Chip
        // index i matches taglist index i, which the click handler relies on.
        for (int i = 0; i < tag.getTaglist().size(); i++) {
            tags.add("#"+tag.getTaglist().get(i).getName());
        }

        // Rows cycle through three backgrounds by position modulo 3: positions 0, 3 and 6 use the
        // default, 1, 4 and 7 use yellow, and 2, 5 and 8 use blue.
        switch (position%3){
            case 0:
                holder.tagCloudView.setTags(tags,R.drawable.tag_background);
                break;
            case 1:
                holder.tagCloudView.setTags(tags,R.drawable.tag_background_yellow);
                break;
            case 2:
                holder.tagCloudView.setTags(tags,R.drawable.tag_background_blue);
                break;

        }

        // Reset on every bind so that a recycled cloud reports taps against its current position.
        // p_position is the chip index within this group's taglist.
        holder.tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int p_position) {

                /**
                 * 作对跳转,如果是跳转到列表，需要把当前tag点云上选中的name和type传进去
                 * */
                //各个字段赋值
                String tag_name=MusicAllTagAdapter.this.tags.get(position).getTaglist().get(p_position).getName();
                // The tag's id is sent to the material screen as category_type, and its name is
                // sent both plain and with a leading '#'.
                int tag_type=MusicAllTagAdapter.this.tags.get(position).getTaglist().get(p_position).getId();
                String categoryTitle="#"+tag_name;
                //保存用户选择的材料和状态信息
                Bundle bundle = new Bundle();
                //确认点击的是什么入口进入的具体素材界面
                bundle.putString("material_music_tag_from", "materialMusicAllTag");
                bundle.putInt("category_type", tag_type);
                bundle.putString("categoryTitle", categoryTitle);
                bundle.putString("tag_name", tag_name);
                bundle.putBoolean("pushOpen",pushOpen);
                bundle.putInt("is_show_add_icon",showAddIcon);
                // A value of 1 opens the screen with request code 0 so the caller can receive a
                // result. Any other value opens it without expecting a result.
                if(showAddIcon==1)
                {
                    ActivityLauncher.startMaterialMusicForResult(context,bundle,0);
                }
                else
                {
                    ActivityLauncher.startMaterialMusic(context,bundle);
                }
            }
        });

        return view;
    }

    public void appendTags(List<MusicAllTag> materialLst, boolean isNotify) {
        // Null or empty input returns early with no refresh, even when isNotify is true.
        if (materialLst == null || materialLst.size() <= 0) {
            return;
        }
        this.tags.addAll(materialLst);
        LogUtil.info("MaterialMusicAllTagAdapter", "setList() materialLst.size()"
                + this.tags.size());
        // Passing false lets a caller append several batches and refresh once at the end.
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public class TagHolder {
        public ImageView iconView;
        public TextView titleView;
        public TagCloudView tagCloudView;
    }

    public void clearTags() {
        // Does not notify the list, so the rows keep showing until notifyDataSetChanged runs, for
        // example through a later appendTags with isNotify set to true.
        tags.clear();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
            }
        }

    };


}
