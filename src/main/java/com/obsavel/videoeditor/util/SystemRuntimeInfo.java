/*
 * Reports Java heap figures in megabytes, rounded through NumberUtils.round, either as a string,
 * as the max value, or written to the debug log.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.tool.LogUtil;

public class SystemRuntimeInfo {
	public static String describeHeapMemory() {
		// Each byte count is divided by 1024 twice to give MB, so 268435456 bytes becomes 256.
		return "HeapMemory max:"
				+ NumberUtils.round(
						Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0, 4,
						4)
				+ "MB"
				+ " total:"
				+ NumberUtils.round(Runtime.getRuntime().totalMemory()
						/ 1024.0 / 1024.0, 4, 4)
				+ "MB"
				+ " free:"
				+ NumberUtils.round(
						Runtime.getRuntime().freeMemory() / 1024.0 / 1024.0, 4,
						4) + "MB";
	}

	public static double getMaxHeapMemoryMb() {
		return NumberUtils
				.round(Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0, 4,
						4);
	}

	public static void logMemory(String message) {
		if (LogUtil.enabled) {
			// A null message logs the heap figures alone; otherwise they are appended after the
			// message.
			if (message != null) {
				LogUtil.debug("SystemRuntimeInfo", message + " "
						+ describeHeapMemory());
			} else {
				LogUtil.debug("SystemRuntimeInfo", describeHeapMemory());
			}
		}
	}
}
