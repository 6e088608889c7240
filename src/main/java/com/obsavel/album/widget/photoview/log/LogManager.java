/*
 * Holds one shared Logger, created as a DefaultLogger when the class loads.
 */
package com.obsavel.album.widget.photoview.log;

public final class LogManager {

	private static Logger logger = new DefaultLogger();

	public static Logger getLogger() {
		return logger;
	}

}
