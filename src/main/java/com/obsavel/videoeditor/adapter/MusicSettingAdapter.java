/*
 * Lists locally stored music materials. Each row toggles between a tag line and a playback view
 * with a seek bar, and also offers deletion. Row taps send PlayService a play intent, and seek-bar
 * releases send a seek intent; both carry a MusicInfoBean. The remove button opens a confirmation
 * through showRemoveDialog. Confirming stops playback, removes the material from the list and
 * redraws at once. A background thread then deletes the database row, the entries in the
 * application's material maps, the audio file and the MusicStore record, and dispatches an event
 * with the position. Row child views are kept in a SettingHolder, which is set as the tag on the
 * row layout for the click handler.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MaterialMusicActivity;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.imageloader.ImageLoader;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.BaseHandler;
import com.obsavel.videoeditor.util.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSettingAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor and by setMaterials with the caller's list. Deletions remove
     * entries from that same list object.
     */
    private List<Material> materials = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    //记录用户选择的素材实体bean
    private Material selectedMaterial = null;
    /**
     * Used on the deletion thread to drop the MusicStore record for the deleted file's path.
     */
    private MusicStore musicFileRemover;

    public MusicSettingAdapter(Context context, List<Material> materials) {
        new BaseHandler() {};
        inflater = LayoutInflater.from(context);
        new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        musicFileRemover = new MusicStore(context);
    }

    @Override
    public int getCount() {
        if (materials != null) {
            return materials.size();
        }
        return 0;
    }

    @Override
    public Material getItem(int i) {
        return materials.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Material material = getItem(position);
        SettingHolder holder = null;
        if (convertView == null) {
            holder = new SettingHolder();
            convertView = inflater.inflate(R.layout.adapter_music_setting_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_play_setting_item);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_material_name_setting_item);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_sound_icon_setting_item);
            holder.playIconView = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon_setting_item);
            holder.tagGroupView = (TextView) convertView.findViewById(R.id.tv_tag_group_setting_item);
            holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
            holder.tagGroupView = (TextView) convertView.findViewById(R.id.tv_tag_group_setting_item);
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_time_setting_item);
            holder.startView = (TextView) convertView.findViewById(R.id.tv_start_setting_item);
            holder.endView = (TextView) convertView.findViewById(R.id.tv_end_setting_item);
            holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekbar_setting_item);
            holder.seekBar.setPadding(0, 0, 0, 0);
            convertView.setTag(holder);

        } else {
            holder = (SettingHolder) convertView.getTag();
        }

        // Every bind resets the row to its idle state: tags shown, timer and play icon hidden,
        // animation stopped and progress set to 0. A recycled view may still show another item's
        // playback state.
        if (material != null) {
            holder.tagGroupView.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.playIconView.setVisibility(View.GONE);
            if (holder.playIconView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) holder.playIconView.getDrawable()).stop();
            }
            holder.seekBar.setProgress(0);
            holder.titleView.setText(material.getMaterial_name());
            holder.tagGroupView.setText(material.getTag_name_merge());
            // The holder also records the item's material, icon URL and position for code that
            // reads the holder later.
            holder.iconUrl = material.getMaterial_icon();
            holder.material = material;
            holder.position = position;
            // Stores the holder on the row layout so the click listener can get it back from the
            // clicked view.
            holder.itemLayout.setTag(holder);
            // Each child view is tagged with a fixed prefix plus the material id. For id 42, for
            // example, the seek bar's tag is 'seekbar' + 42 = 'seekbar42'.
            holder.iconView.setTag("sound_icon" + material.getId());
            holder.playIconView.setTag("sound_play_icon" + material.getId());
            holder.seekBar.setTag("seekbar" + material.getId());
            holder.startView.setTag("tv_start" + material.getId());
            holder.endView.setTag("tv_end" + material.getId());
            holder.tagGroupView.setTag("tv_tag_group" + material.getId());
            holder.timeLayout.setTag("rl_time" + material.getId());

            holder.titleView.setText(material.getMaterial_name());

            // The remove button carries its position as an Integer tag, which deleteClickListener
            // reads back. One shared listener serves every row.
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(deleteClickListener);

            convertView.setTag(holder);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingHolder holder = (SettingHolder) view.getTag();
                Intent intent = new Intent();
                intent.setClass(context, PlayService.class);
                // Every tap sends ACTION_PLAY with the material id and path, whether it opens or
                // closes the playback view. The visibility of the tag line then decides which way
                // the row toggles.
                intent.putExtra("musicInfoBean", new MusicInfoBean(material.getId(), false, material.getMusicPath(), 0, 0, 0));
                intent.setAction(PlayService.ACTION_PLAY);//action与接收器相同
                context.startService(intent);
                // The cast requires the play icon's drawable to be an AnimationDrawable.
                final AnimationDrawable animation = (AnimationDrawable) holder.playIconView.getDrawable();

                // A visible tag line means the row is idle, so it switches to the timer and starts
                // the animation. Otherwise the row goes back to idle, resets the progress to 0 and
                // stops the animation.
                if (holder.tagGroupView.getVisibility() == View.VISIBLE) {
                    holder.tagGroupView.setVisibility(View.GONE);
                    holder.timeLayout.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.playIconView.setVisibility(View.VISIBLE);
                    animation.start();
                } else {
                    holder.timeLayout.setVisibility(View.GONE);
                    holder.seekBar.setProgress(0);
                    holder.tagGroupView.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.playIconView.setVisibility(View.GONE);
                    animation.stop();
                }
            }
        });

        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release is acted on. The bar's progress goes in as the bean's fourth
                // argument, and the second argument is true here, while it is false for the play
                // and stop intents.
                int progress = seekBar.getProgress();

                Intent intent = new Intent();
                intent.putExtra("musicInfoBean", new MusicInfoBean(material.getId(), true, material.getMusicPath(), progress, 0, 0));
                intent.setClass(context, PlayService.class);
                intent.setAction(PlayService.ACTION_SEEK);//action与接收器相同
                context.startService(intent);
            }
        });


        return convertView;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    public class SettingHolder {
        public Material material;
        public RelativeLayout itemLayout;
        public ImageView iconView;
        public ImageView playIconView;
        public TextView titleView;
        public TextView tagGroupView;
        public RelativeLayout timeLayout;
        public TextView startView;
        public TextView endView;
        Button removeButton;
        public SeekBar seekBar;
        public String iconUrl;
        //在listview等控件中的位置
        public int position;
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads back the position stored as the button's tag at bind time.
            int po = (Integer) view.getTag();
            //展示素材删除确认框
            if (removeDialog == null || !removeDialog.isShowing()) {
                showRemoveDialog(po);
            }
        }
    };

    //展示素材删除确认框
    private Dialog removeDialog = null;

    /**
     * 素材删除提示对话框
     */
    private void showRemoveDialog(int position) {
        // A null list or an out-of-range position does nothing, and no dialog appears.
        if (materials != null && position < materials.size()) {
            // Kept in a field because the deletion thread reads its type later to choose which
            // event to dispatch.
            selectedMaterial = materials.get(position);

            String removemessage = "";
            int mtype = selectedMaterial.getMaterial_type();
            // Only music materials get a confirmation text. Other types show an empty message.
            if (mtype == MaterialMusicActivity.MATERIAL_TYPE_MUSIC) {
                removemessage = context.getString(R.string.material_store_music_remove_confirm);
            }
            //弹出确认框
            removeDialog = DialogUtil.showConfirm(context, removemessage, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The material is looked up again by the same position when the user confirms,
                    // rather than taken from selectedMaterial.
                    final Material material = getItem(position);

                    final int materialId = material.getId();

                    Intent intent = new Intent();
                    intent.setClass(context, PlayService.class);
                    intent.putExtra("musicInfoBean", new MusicInfoBean(materialId, false, material.getMusicPath(), 0, 0, 0));
                    // Playback of this material is stopped before its file is deleted on the
                    // thread below.
                    intent.setAction(PlayService.ACTION_STOP);//action与接收器相同
                    context.startService(intent);
                    //本地数据库删除
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The steps run in order: database row, then both application maps
                                // keyed by the id as a string, then the event, then the file, then
                                // MusicStore.
                                VideoEditorApplication.getInstance().getDbManager().materialDao.deleteMaterial(materialId);
                                VideoEditorApplication.getInstance().getMaterialMap().remove("" + materialId);
                                VideoEditorApplication.getInstance().getMaterialStatusMap().remove("" + materialId);
                                //TODO 删除以后应该刷新最新界面状态
                                if (selectedMaterial.getMaterial_type() == 3) {
                                    EventDispatcher.getInstance().dispatch(7, Integer.valueOf(position));
                                } else {
                                    EventDispatcher.getInstance().dispatch(2, Integer.valueOf(position));
                                }

                                String musicPath = material.getMusicPath();
                                // The file is deleted only if it exists, but
                                // MusicStore.deleteMusic runs with the path either way.
                                File file = new File(musicPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                musicFileRemover.deleteMusic(musicPath);


                            } catch (Exception e) {
                                // An exception skips every remaining step in the try block and is
                                // only printed.
                                e.printStackTrace();

                            }
                        }
                    }).start();
                    //更新的界面的逻辑放到Dialog中来触发
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }

    }


}
