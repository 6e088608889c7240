/*
 * Turns single-pointer touch events into drag and fling callbacks on the listener. A down event
 * stores the start position and obtains a VelocityTracker. Moves report nothing until the pointer
 * is touchSlop away from that point; after that, each move reports its delta and becomes the new
 * reference point. On up after a drag, a fling is reported if the speed on either axis reaches the
 * minimum fling velocity.
 */
package com.obsavel.album.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.obsavel.album.widget.photoview.log.LogManager;

public class CupcakeGestureDetector implements GestureDetector {

	private static final String TAG = "CupcakeGestureDetector";

	protected OnGestureListener listener;

	/**
	 * Reference point for the next move delta; the multi-pointer subclass also resets it when the
	 * active pointer changes.
	 */
	float lastTouchX;

	float lastTouchY;

	/**
	 * Both thresholds come from ViewConfiguration's scaled getters, so they are in pixels for the
	 * device density.
	 */
	final float touchSlop;

	final float minimumFlingVelocity;

	private VelocityTracker velocityTracker;

	private boolean dragging;

	public CupcakeGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration
				.get(context);
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	float getActiveX(MotionEvent ev) {
		return ev.getX();
	}

	float getActiveY(MotionEvent ev) {
		return ev.getY();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(ev);
			} else {
				LogManager.getLogger().info(TAG, "Velocity tracker is null");
			}
			lastTouchX = getActiveX(ev);
			lastTouchY = getActiveY(ev);
			dragging = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			final float x = getActiveX(ev);
			final float y = getActiveY(ev);
			final float dx = x - lastTouchX, dy = y - lastTouchY;

			// Once dragging is true it stays true until the next down. Example: with touchSlop 8,
			// a move of dx 3, dy 4 gives a distance of 5, so nothing is reported and the next
			// delta is still measured from the down point.
			if (!dragging) {
				// Use Pythagoras to see if drag length is larger than
				// touch slop
				dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			if (dragging) {
				// The listener is called without a null check, so setOnGestureListener must run
				// before the first drag.
				listener.onDrag(dx, dy);
				lastTouchX = x;
				lastTouchY = y;

				if (null != velocityTracker) {
					velocityTracker.addMovement(ev);
				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (dragging) {
				if (null != velocityTracker) {
					lastTouchX = getActiveX(ev);
					lastTouchY = getActiveY(ev);

					// Compute velocity in pixels per second
					velocityTracker.addMovement(ev);
					velocityTracker.computeCurrentVelocity(1000);

					final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
							.getYVelocity();

					// If the velocity is at least minVelocity, perform a
					// fling
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
						listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
					}
				}
			}

			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		}

		return true;
	}

	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public boolean isDragging() {
		return dragging;
	}
}
