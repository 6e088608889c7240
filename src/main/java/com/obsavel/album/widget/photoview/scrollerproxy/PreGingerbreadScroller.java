/*
 * Scroller proxy backed by the plain Scroller, with every method delegating to it.
 */
package com.obsavel.album.widget.photoview.scrollerproxy;

import android.content.Context;
import android.widget.Scroller;

public class PreGingerbreadScroller extends BaseScroller {

	private final Scroller scroller;

	public PreGingerbreadScroller(Context context) {
		scroller = new Scroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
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
		// Scroller has no overscroll, so overX and overY are dropped and the fling stays within
		// the min and max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

}
