package com.obsavel.videoeditor.tool;

import android.content.Context;

/**
 * dp to pixel conversion with the screen density of the given context.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
