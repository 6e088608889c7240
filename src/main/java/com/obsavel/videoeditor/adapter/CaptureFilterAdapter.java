/*
 * Binds FilterItem thumbnails and titles into rows that each rotate with the screen orientation.
 * Every getView call applies the current orientation, selection and lock state, so any change only
 * needs notifyDataSetChanged. setOrientation turns on animation for one refresh, and a Handler
 * clears the flag after 500 ms. Items with lockType 1 get a lock icon and a cover unless
 * SettingsUtil reports a subscription.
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

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.view.RotateViewGroup;

import java.util.List;

public class CaptureFilterAdapter extends BaseAdapter {
	private List<FilterItem> items;
	private final Context context;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	/**
	 * A row is highlighted only when this is true and its position equals selectedPosition.
	 */
	private boolean selectionVisible = true;
	/**
	 * Given to every row's rotate layout; only setOrientation sets it to true, and the delayed
	 * task resets it.
	 */
	private boolean animating = false;
	private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
	Handler handler;
	private int rotation = 0;

	public class ViewHolder {
		public RotateViewGroup rotateLayout;
		public ImageView image;
		public TextView text;
		public ImageView lockIcon;
		public View coverView;
	}

	public CaptureFilterAdapter(Context context, List<FilterItem> items) {
		// Handler() binds to the looper of the constructing thread, so the reset posted in
		// setOrientation runs on that thread.
		handler = new Handler();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items == null) {
			count = 0;
		} else {
			count = items.size();
		}
		return count;
	}

	@Override
	public FilterItem getItem(int position) {
		if (items == null) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_capture_filter, null);
			holder.rotateLayout = (RotateViewGroup) view
					.findViewById(R.id.item_rotate_layout);
			holder.image = (ImageView) view.findViewById(R.id.itemImage);
			holder.coverView = view.findViewById(R.id.view_down_cover);
			holder.text = (TextView) view.findViewById(R.id.itemText);
			holder.lockIcon = (ImageView) view.findViewById(R.id.itemLock);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Applied on every bind, so a recycled row also takes the latest orientation and rotation.
		holder.rotateLayout.setOrientation(this.orientation, this.rotation,
				this.animating);

		FilterItem item = getItem(position);
		holder.image.setImageResource(item.imageRes);
		holder.text.setText(item.title);

		// Both states are set explicitly so that a reused view drops the selection state of its
		// previous item.
		if (selectedPosition == position && selectionVisible) {
			holder.image.setSelected(true);
			holder.text.setSelected(true);
		} else {
			holder.image.setSelected(false);
			holder.text.setSelected(false);
		}

		// The icon and the cover are always shown or hidden together; other lock types never show
		// them.
		if (item.lockType == 1) {
			if (SettingsUtil.isSubscribed(context) || SettingsUtil.isSubscribed(context)) {
				holder.lockIcon.setVisibility(View.GONE);
				holder.coverView.setVisibility(View.GONE);
			} else {
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.coverView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.lockIcon.setVisibility(View.GONE);
			holder.coverView.setVisibility(View.GONE);
		}
		// Code that holds only the text view can recover its FilterItem through getTag.
		holder.text.setTag(item);
		return view;
	}

	/**
	 * A position outside the list simply matches no row, so nothing is highlighted.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setOrientation(ScreenOrientation orientation, int rotation,
			boolean anim) {
		this.orientation = orientation;
		this.animating = anim;
		this.rotation = rotation;
		notifyDataSetChanged();
		// Only the refresh triggered above should animate the rotation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animating = false;
			}
		}, 500);

	}
}
