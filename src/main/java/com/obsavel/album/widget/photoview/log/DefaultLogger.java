/*
 * Logger that forwards info and debug messages to Android's Log and returns its result.
 */
package com.obsavel.album.widget.photoview.log;

import android.util.Log;

public class DefaultLogger implements Logger {

	@Override
	public int info(String tag, String msg) {
		return Log.i(tag, msg);
	}

	@Override
	public int debug(String tag, String msg) {
		return Log.d(tag, msg);
	}
}
