/*
 * Wraps a plain ListView that it finds by android.R.id.list. initAttributes first chooses the
 * progress layout id, and initListView then applies the divider, padding, selector, clip and
 * scroll bar settings that the base class holds. setAdapter gives the adapter to the list first
 * and then to the base class.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.resources.drawable.StyleableAttrs;
import com.xcamera.bvideo.cam.R;

public class SuperListview extends SuperListviewBase {

	public SuperListview(Context context) {
		super(context);
	}

	public SuperListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ListView getList() {
		return (ListView) listView;
	}

	@Override
	protected void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				StyleableAttrs.superlistview);
		try {
			progressLayoutId = a
					.getResourceId(
							13,
							R.layout.view_progress_listview);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void initListView(View rootView) {
		View v = rootView.findViewById(android.R.id.list);
		// Only a ListView, or a subclass of it, is accepted as the list.
		if (!(v instanceof ListView)) {
			throw new IllegalArgumentException(
					"SuperListView works with a List!");
		}

		listView = (ListView) v;

		if (listView != null) {

			listView.setClipToPadding(clipToPadding);
			// The divider is drawn as a solid color, and its float height is truncated to whole
			// pixels.
			getList().setDivider(new ColorDrawable(dividerColor));
			getList().setDividerHeight((int) dividerHeight);
			listView.setOnScrollListener(this);
			if (selector != 0) {
				listView.setSelector(selector);
			}
			// paddingAll wins when it is set; -1 means it was not set, so the four separate sides
			// are used.
			if (paddingAll != -1) {
				listView.setPadding(paddingAll, paddingAll, paddingAll,
						paddingAll);
			} else {
				listView.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
			// A style of -1 keeps the ListView's own scroll bar style.
			if (scrollBarStyle != -1) {
				listView.setScrollBarStyle(scrollBarStyle);
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		getList().setAdapter(adapter);
		super.setAdapter(adapter);;
	}

}
