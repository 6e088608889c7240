/*
 * Feeds a RecyclerView with music tag chips. The chip at position 0 gets its own background and
 * shows its plain name in black, and every other chip shows '#name' in white. setTags replaces the
 * list and redraws everything. Each bind attaches a click handler that reports the holder's
 * current layout position to the OnTagClickListener given through setItemClickListener.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.gsonentity.MusicTag;

import java.util.List;

/**
 * 素材标签列表适配器
 */
public class MusicTagAdapter extends RecyclerView.Adapter<MusicTagAdapter.TagViewHolder> {
    private final Context context;
    private LayoutInflater inflater;
    private List<MusicTag> tags;
    private OnTagClickListener itemClickListener;

    public MusicTagAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // No list has been set yet until setTags is called, and a null list is shown as zero
        // chips.
        if (tags == null) {
            return 0;
        }
        return tags.size();
    }

    /**
     * Has to be set before rows are bound. bindClickListener checks it at bind time, so rows bound
     * earlier get no click handler until they are bound again.
     */
    public void setItemClickListener(OnTagClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public MusicTagAdapter.TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.adapter_music_tag_header, viewGroup, false);
        TagViewHolder holder = new TagViewHolder(view);
        // The holder is tagged on its view here and again in onBindViewHolder.
        view.setTag(holder);
        return holder;
    }


    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.itemView.setTag(holder);
        MusicTag tag = tags.get(position);

        // Position 0 gets its own background and black text with no '#'. A tag named pop at
        // position 3, for example, shows '#pop' on the normal background in white.
        if (position == 0) {

            holder.layout.setBackgroundResource(R.drawable.selector_material_music_all_tag);
            holder.titleView.setText(tag.getName());
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundResource(R.drawable.selector_material_music_tag);
            holder.titleView.setText("#" + tag.getName());
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }


        // The layout carries its MusicTag object as its tag.
        holder.layout.setTag(tag);
        bindClickListener(holder);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public TextView titleView;

        public TagViewHolder(View convertView) {
            super(convertView);
            layout = (RelativeLayout) convertView.findViewById(R.id.rl_tag);

            titleView = (TextView) convertView.findViewById(R.id.tv_tag);

        }
    }

    protected void bindClickListener(final TagViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read when the click happens, not captured at bind
                    // time, so it follows items that have moved since.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onTagClick(holder.itemView, position);
                }
            });
        }
    }

    public void setTags(List<MusicTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they are not tied to the tag itself.
        return i;
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }
}
