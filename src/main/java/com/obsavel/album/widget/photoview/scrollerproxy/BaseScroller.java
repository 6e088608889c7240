/*
 * Abstract face of a fling scroller. fling starts it, computeScrollOffset advances it each frame,
 * and getCurrX and getCurrY read the position until isFinished.
 */
package com.obsavel.album.widget.photoview.scrollerproxy;

/**
 * Common face of the fling scrollers.
 */
public abstract class BaseScroller {

	public abstract boolean computeScrollOffset();

	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
			int minY, int maxY, int overX, int overY);

	public abstract void forceFinished(boolean finished);

	public abstract boolean isFinished();

	public abstract int getCurrX();

	public abstract int getCurrY();
}
