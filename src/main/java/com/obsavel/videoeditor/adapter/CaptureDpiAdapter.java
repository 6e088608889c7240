/*
 * Shows a list of resolution strings, colouring the chosen one, and keeps that choice in
 * VideoEditorPrefs under a camera id and a front-camera flag. The mode set by setItems decides
 * whether the video or the photo preference is read and written. Call setItems first: until then
 * mode stays 0, so applySelection would write the video preference. Both setItems and
 * applySelection fall back to the first item when the chosen value is an empty string.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.List;

public class CaptureDpiAdapter extends BaseAdapter {
	public class ViewHolder {
		TextView label;
	}

	private List<String> items;
	/**
	 * Compared with equals against each row's text in getView; a value matching no item leaves
	 * every row black.
	 */
	private String selected;
	// 0 selects the video resolution, anything else the photo resolution.
	private int mode;
	private final Context context;

	public CaptureDpiAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Makes currentItem the selection and saves it for this camera and facing before redrawing.
	 * For example, with items ["A","B"] and currentItem "", "A" is both selected and saved.
	 */
	public void applySelection(String currentItem, int currentCameraId,
			boolean isFront) {
		selected = currentItem;
		if ("".equals(selected) && items.size() > 0) {
			selected = items.get(0);
		}
		if (mode == 0)
			VideoEditorPrefs
					.setSelectVideoDpi(context, selected, currentCameraId,isFront);
		else 
			VideoEditorPrefs
					.setSelectPhotoDpi(context, selected, currentCameraId,isFront);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int position) {
		return items == null ? null : items.get(position);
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
					R.layout.adapter_capture_hdpi, null);
			holder.label = (TextView) view.findViewById(R.id.tv_opera);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		String item = getItem(position);
		// Both branches set a colour because recycled rows would otherwise keep the highlight of
		// an earlier item.
		if (item.equals(selected))
			holder.label.setTextColor(context.getResources().getColor(
					R.color.capture_dpi_select_color));
		else
			holder.label.setTextColor(Color.BLACK);
		holder.label.setText(item);
		return view;
	}

	public void setItems(List<String> items, int modeType, int currentItem,
			boolean isFront) {
		this.items = items;
		this.mode = modeType;
		// The int argument is passed straight to the preference getter as the camera key.
		if (this.mode == 0)
			selected = VideoEditorPrefs.getSelectVideoDpi(context,
					currentItem,isFront);
		else 
			selected = VideoEditorPrefs.getSelectPhotoDpi(context,
					currentItem,isFront);

		// Unlike applySelection, this fallback only changes what is shown and does not save it.
		if ("".equals(selected) && items.size() > 0) {
			selected = items.get(0);
		}

		notifyDataSetChanged();
	}
}
