/*
 * Sorts camera resolutions by width and then height, taking either Camera.Size or Size objects.
 * compare picks the direction from sortOrder and hands the real work to compareSizes.
 */
package com.obsavel.videoeditor.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders Camera.Size or Size by width, then height; sortOrder -1 gives descending order,
 * any other value ascending.
 */
public class CameraSizeComparator implements Comparator<Object> {
	/**
	 * 排序类型
	 */
	private int sortOrder;

	public CameraSizeComparator(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	/**
	 * 逆序排列
	 */
	private int compareReversed(Object size1, Object size2) {
		// Swapping the arguments flips the sign, so larger sizes sort first.
		return compareSizes(size2, size1);
	}

	/**
	 * The first argument alone decides which type both are cast to. Objects of neither type
	 * compare as equal (0). Example: 1280×720 against 1280×1080 has equal widths, so it returns
	 * 720 − 1080 = −360.
	 */
	public int compareSizes(Object size1, Object size2) {
		if (size1 instanceof Camera.Size) {
			Camera.Size pSize1=(Camera.Size)size1;
			Camera.Size pSize2=(Camera.Size)size2;
			if (pSize1.width != pSize2.width) {
				return pSize1.width - pSize2.width;
			} else {
				return pSize1.height - pSize2.height;
			}
		}else  if (size1 instanceof Size) {
			Size pSize1=(Size)size1;
			Size pSize2=(Size)size2;
			if (pSize1.getWidth() != pSize2.getWidth()) {
				return pSize1.getWidth() - pSize2.getWidth();
			} else {
				return pSize1.getHeight() - pSize2.getHeight();
			}
		}
		
		return 0;
	}

	@Override
	public int compare(Object size1, Object size2) {
		if (this.sortOrder == -1) {
			return compareReversed(size1, size2);
		} else {
			return compareSizes(size1, size2);
		}
	}

}
