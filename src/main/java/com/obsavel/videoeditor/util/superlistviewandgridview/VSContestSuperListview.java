/*
 * Wraps a ListView in the same way as a plain super list view, but defaults to a different
 * progress layout. It also has a canScroll switch. initAttributes sets the progress layout, and
 * initListView then checks the view found by android.R.id.list and applies the divider, padding,
 * selector and scroll bar settings. While canScroll is false, both touch callbacks return false
 * without calling the base class. The view then neither intercepts nor consumes touches.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.resources.drawable.StyleableAttrs;
import com.xcamera.bvideo.cam.R;

public class VSContestSuperListview extends SuperListviewBase {

	/**
	 * Starts true, so touches go through the base class until setCanScroll(false) is called.
	 */
	private boolean canScroll = true;

	public VSContestSuperListview(Context context) {
		super(context);
	}

	public VSContestSuperListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VSContestSuperListview(Context context, AttributeSet attrs,
			int defStyle) {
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
			progressLayoutId = a.getResourceId(
					13,
					R.layout.view_progress_vs_listview);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void initListView(View rootView) {
		View v = rootView.findViewById(android.R.id.list);
		if (!(v instanceof ListView)) {
			throw new IllegalArgumentException(
					"SuperListView works with a List!");
		}

		// The listener is registered on the list so that the base class receives its scroll
		// events.
		listView = (ListView) v;

		if (listView != null) {

			listView.setClipToPadding(clipToPadding);
			getList().setDivider(new ColorDrawable(dividerColor));
			getList().setDividerHeight((int) dividerHeight);
			listView.setOnScrollListener(this);
			if (selector != 0) {
				listView.setSelector(selector);
			}
			if (paddingAll != -1) {
				listView.setPadding(paddingAll, paddingAll, paddingAll,
						paddingAll);
			} else {
				listView.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
			// A style of -1 leaves the list's default scroll bar style unchanged.
			if (scrollBarStyle != -1) {
				listView.setScrollBarStyle(scrollBarStyle);
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list gets the adapter before the base class sees it.
		getList().setAdapter(adapter);
		super.setAdapter(adapter);;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While scrolling is blocked, returning false lets the touch go back to the parent.
		if (canScroll) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touch events to the child views while scrolling is blocked.
		if (canScroll) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	/**
	 * The new value takes effect from the next touch event.
	 */
	public void setCanScroll(boolean scroll) {
		this.canScroll = scroll;
	}
}
