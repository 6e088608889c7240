package com.obsavel.videoeditor.util;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;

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
    public static ImageOptions createOptions(int loadingRes, boolean memCache, boolean fadeIn, boolean crop) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setLoadingDrawableId(loadingRes)
                .setFailureDrawableId(loadingRes)
                .setUseMemCache(memCache)
                .setFadeIn(fadeIn)
                .setCrop(crop)
                .setImageScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        return builder.build();
    }
}
