/*
 * Turns itself, or a RotateImageView, to the rotation for a screen orientation, either at once or
 * with a 300 ms animation. When recycle is set, the view snaps without animating.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obsavel.videoeditor.util.ScreenOrientation;

/**
 * Container whose content turns upright with the device, like RotateImageView.
 */
public class RotateViewGroup extends RelativeLayout {

    private boolean recycle;

    public RotateViewGroup(Context context) {
        super(context);
    }

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOrientation(ScreenOrientation orientation) {
        setOrientation(orientation, false);
    }

    public void setOrientation(ScreenOrientation orientation, boolean animate) {
        rotate(this, degreesOf(orientation), animate);
    }

    /** Turns to the given rotation (degrees); the orientation is the one it stands for. */
    public void setOrientation(ScreenOrientation orientation, int rotation, boolean animate) {
        rotate(this, rotation, animate);
    }

    /** A recycled cell (list item) snaps to its rotation instead of animating. */
    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    static int degreesOf(ScreenOrientation orientation) {
        switch (orientation) {
            case LANDSCAPE:
                return 90;
            case PORTRAIT_REVERSE:
                return 180;
            case LANDSCAPE_REVERSE:
                // -90 rather than 270, so the turn from portrait is a quarter turn back.
                return -90;
            default:
                return 0;
        }
    }

    static void rotate(View view, int degrees, boolean animate) {
        // Recycled cells snap, so a reused view does not animate from its previous item's
        // rotation.
        boolean snap = view instanceof RotateViewGroup && ((RotateViewGroup) view).recycle;
        // Cancelling first keeps a running animation from overwriting the new rotation.
        view.animate().cancel();
        if (animate && !snap) {
            view.animate().rotation(degrees).setDuration(300).start();
        } else {
            view.setRotation(degrees);
        }
    }
}
