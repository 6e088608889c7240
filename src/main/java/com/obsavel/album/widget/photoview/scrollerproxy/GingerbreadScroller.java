/*
 * Scroller proxy backed by OverScroller, so flings honour overscroll distances; every call except
 * computeScrollOffset delegates directly.
 */
package com.obsavel.album.widget.photoview.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GingerbreadScroller extends BaseScroller {

	/**
	 * Protected so the ICS subclass can call it directly.
	 */
	protected final OverScroller scroller;
	private boolean pendingOffset = false;

	public GingerbreadScroller(Context context) {
		scroller = new OverScroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		// When pendingOffset is set, one animation step is consumed before the step whose result
		// is returned.
		if (pendingOffset) {
			// computeScrollOffset be called twice
			scroller.computeScrollOffset();
			pendingOffset = false;
		}
		return scroller.computeScrollOffset();
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// overX and overY let the fling run that many pixels past the min and max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY, overX, overY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

}
