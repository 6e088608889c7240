package com.obsavel.album.widget.photoview;

import android.view.MotionEvent;

/**
 * Pointer helpers for the gesture detectors.
 */
public class PhotoView2 {

	/**
	 * Index of the pointer an ACTION_POINTER_DOWN/UP action refers to.
	 */
	public static int getPointerIndex(int action) {
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
