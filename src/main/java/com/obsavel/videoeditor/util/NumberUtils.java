package com.obsavel.videoeditor.util;

import java.math.BigDecimal;

/**
 * Number rounding and formatting. scale is the number of decimals, roundingMode one of
 * BigDecimal's ROUND_* constants (0 = up, 4 = half up).
 */
public class NumberUtils {

    /** A usable list index: not negative. */
    public static boolean isInRange(int index) {
        return index >= 0;
    }

    public static double round(double value, int scale, int roundingMode) {
        return new BigDecimal(Double.toString(value)).setScale(scale, roundingMode).doubleValue();
    }

    public static float round(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, roundingMode).floatValue();
    }

    /** The value with scale decimals as text, e.g. (1.23456, 4, 4) gives "1.2346". */
    public static String formatDecimal(double value, int scale, int roundingMode) {
        return new BigDecimal(Double.toString(value)).setScale(scale, roundingMode).toPlainString();
    }

    /** value limited to min..max. */
    public static float clampFloat(float value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The reduced ratio of two sides, e.g. (1920, 1080) gives "16:9". */
    public static String aspectRatio(int width, int height) {
        int a = width;
        int b = height;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        if (a == 0) {
            return width + ":" + height;
        }
        return (width / a) + ":" + (height / a);
    }
}
