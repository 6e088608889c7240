/*
 * Contract for touch-gesture detectors that feed drag, fling and scale events to one listener.
 */
package com.obsavel.album.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);
	boolean isScaling();
	boolean isDragging();
	void setOnGestureListener(OnGestureListener listener);
}
