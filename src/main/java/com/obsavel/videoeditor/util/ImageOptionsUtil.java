package com.obsavel.videoeditor.util;

import android.widget.ImageView;

import d.b.a.b.c_2;

/**
 * Display options for images loaded through VideoEditorApplication.displayImage.
 */
public class ImageOptionsUtil {

    /**
     * Options showing loadingRes while loading and on failure.
     *
     * @param memCache keep decoded images in the memory cache
     * @param fadeIn   fade the image in
     * @param crop     crop the image to the view's size (center crop)
     */
    public static c_2 createOptions(int loadingRes, boolean memCache, boolean fadeIn, boolean crop) {
        c_2.Builder builder = new c_2.Builder();
        builder.setLoadingDrawableId(loadingRes)
                .setFailureDrawableId(loadingRes)
                .setUseMemCache(memCache)
                .setFadeIn(fadeIn)
                .setCrop(crop)
                .setImageScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        return builder.build();
    }
}
