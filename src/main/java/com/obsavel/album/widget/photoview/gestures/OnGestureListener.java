/*
 * Receives the detectors' results: drag deltas, the fling start point and velocity, and the scale
 * factor with its focus.
 */
package com.obsavel.album.widget.photoview.gestures;

public interface OnGestureListener {
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
