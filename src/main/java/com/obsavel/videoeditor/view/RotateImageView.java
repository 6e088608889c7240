package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obsavel.videoeditor.util.ScreenOrientation;

/**
 * Icon that turns upright with the device: 0 degrees in portrait, 90 in landscape, 180 upside down
 * and 270 (-90) in reverse landscape.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOrientation(ScreenOrientation orientation, boolean animate) {
        RotateViewGroup.rotate(this, RotateViewGroup.degreesOf(orientation), animate);
    }
}
