/*
 * OverScroller proxy whose computeScrollOffset calls the scroller exactly once, bypassing the
 * parent's pendingOffset step.
 */
package com.obsavel.album.widget.photoview.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IcsScroller extends GingerbreadScroller {

	public IcsScroller(Context context) {
		super(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

}
