/*
 * Feeds every touch event first to a platform ScaleGestureDetector and then to the inherited
 * pointer tracking. Scale steps reach the shared listener as a ratio of finger spans, e.g. fingers
 * moving from 200 px apart to 220 px give 1.1.
 */
package com.obsavel.album.widget.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch scaling to the pointer-tracking detector: each scale step goes to
 * listener.onScale(factor, focusX, focusY).
 */
@TargetApi(8)
public class ModernGestureDetector extends MultiPointerGestureDetector {

	protected final ScaleGestureDetector scaleDetector;

	public ModernGestureDetector(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				// A NaN or infinite factor is not passed on. Returning false makes the detector
				// keep measuring from the previous span instead of resetting it.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
					return false;
				}
				listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Returning true is what lets the gesture start and onScale be called at all.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		});
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The scale detector sees the event before the drag logic in super, so isScaling already
		// reflects this event; the result is the one from super.
		scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
