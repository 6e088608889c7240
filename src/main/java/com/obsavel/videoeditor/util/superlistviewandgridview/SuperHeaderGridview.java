/*
 * Wraps a HeaderGridView that it finds by android.R.id.list and configures from styled attributes.
 * initAttributes first reads the progress layout id, column count and row and column spacing.
 * initListView then applies those values together with the inherited padding, selector, clip and
 * scroll bar settings, so initAttributes has to run before initListView. setAdapter passes the
 * adapter to the grid and then to the base class.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import app.resources.drawable.StyleableAttrs;
import com.xcamera.bvideo.cam.R;

public class SuperHeaderGridview extends ListRefreshController {

	/**
	 * the number of columns in the grid
	 */
	private int numColumns;

	/**
	 * the space between the rows in pixel
	 */
	private int verticalSpacing;

	/**
	 * the space between the columns in pixel
	 */
	private int horizontalSpacing;

	/**
	 * Returns the {@link HeaderGridView} from the layout.
	 * 
	 * @return The {@link HeaderGridView} from the layout.
	 */
	@Override
	public HeaderGridView getList() {
		// The cast holds because initListView accepts only a HeaderGridView for listView.
		return (HeaderGridView) listView;
	}

	@Override
	protected void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
		// Each TypedArray is recycled in a finally block, so it is released even when a read
		// throws.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				StyleableAttrs.superlistview);
		try {
			progressLayoutId = a
					.getResourceId(
							13,
							R.layout.view_progress_headergridview);
		} finally {
			a.recycle();
		}
		a = getContext().obtainStyledAttributes(attrs,
				StyleableAttrs.supergridview);
		try {
			// Defaults are one column and 1 px spacing; getDimension returns float pixels that the
			// cast truncates, so 2.7 becomes 2.
			numColumns = a.getInt(0,1);
			verticalSpacing = (int) a.getDimension(
					2, 1f);
			horizontalSpacing = (int) a.getDimension(
					1, 1f);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void initListView(View rootView) {
		View v = rootView.findViewById(android.R.id.list);
		// Any other view class is rejected, with its class name as the message.
		if (!(v instanceof HeaderGridView)) {
			throw new IllegalArgumentException(v.getClass().getName());
		}

		listView = (HeaderGridView) v;

		if (listView != null) {
			getList().setNumColumns(numColumns);
			getList().setVerticalSpacing(verticalSpacing);
			getList().setHorizontalSpacing(horizontalSpacing);
			listView.setClipToPadding(clipToPadding);
			listView.setOnScrollListener(this);
			if (selector != 0) {
				listView.setSelector(selector);
			}
			// A paddingAll of -1 means it was not set, so the four separate sides apply instead.
			if (paddingAll != -1) {
				listView.setPadding(paddingAll, paddingAll, paddingAll,
						paddingAll);
			} else {
				listView.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
			listView.setScrollBarStyle(scrollBarStyle);

		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The grid gets the adapter before the base class receives it.
		getList().setAdapter(adapter);
		super.setAdapter(adapter);;
	}

	public SuperHeaderGridview(Context context) {
		super(context);
	}

	public SuperHeaderGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperHeaderGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
