/*
 * Logging contract with tag-based info and debug levels, each returning an int.
 */
package com.obsavel.album.widget.photoview.log;

public interface Logger {
	int info(String tag, String msg);

	int debug(String tag, String msg);
}
