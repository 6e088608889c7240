/*
 * Picks a gesture detector by the platform SDK level and attaches the listener before returning
 * it.
 */
package com.obsavel.album.widget.photoview.gestures;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

	public static GestureDetector create(Context context,
			OnGestureListener listener) {
		// Various versions as constants for convenience only
		final int VERS_ECLAIR = 5;
		final int VERS_FROYO = 8;

		GestureDetector detector;
		final int sdkVersion = Build.VERSION.SDK_INT;
		// Below level 5 the single-pointer detector is used, levels 5 to 7 get the multi-pointer
		// one, and level 8 or above gets the modern one.
		if (sdkVersion < VERS_ECLAIR) {
			detector = new CupcakeGestureDetector(context);
		} else if (sdkVersion < VERS_FROYO) {
			detector = new MultiPointerGestureDetector(context);
		} else {
			detector = new ModernGestureDetector(context);
		}
		detector.setOnGestureListener(listener);
		return detector;
	}
}
