package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.entity.MediaClip2;

import java.util.Comparator;

public class ClipTimeComparator implements Comparator<MediaClip2> {

	private int sortOrder;

	public ClipTimeComparator(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * 按照时间由大到小排序
	 */
	private int compareReversed(final MediaClip2 preClip,
			final MediaClip2 nextClip) {
		return compareByTime(nextClip, preClip);
	}

	/**
	 * sortOrder为-1时按照时间由大到小排序，否则由小到大排序
	 */
	@Override
	public int compare(final MediaClip2 preClip, final MediaClip2 nextClip) {
		// Only -1 reverses the order. Any other value sorts ascending.
		if (sortOrder == -1) {
			return compareReversed(preClip, nextClip);
		} else {
			return compareByTime(preClip, nextClip);
		}
	}

	/**
	 * 比较开始时间，相同时比较结束时间
	 */
	public int compareByTime(final MediaClip2 preClip, final MediaClip2 nextClip) {
		if (preClip.gVideoStartTime != nextClip.gVideoStartTime) {
			// Comparing the values directly keeps fractional differences. For example, 0.5
			// and 0.2 compare as greater, where the raw difference would truncate to 0.
			return preClip.gVideoStartTime < nextClip.gVideoStartTime ? -1 : 1;
		} else {
			return preClip.gVideoEndTime < nextClip.gVideoEndTime ? -1
					: (preClip.gVideoEndTime > nextClip.gVideoEndTime ? 1 : 0);
		}
	}

}
