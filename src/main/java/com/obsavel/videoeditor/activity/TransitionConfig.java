/*
 * Keeps process-wide transition settings in static fields and lazily decodes a shared transparency
 * bitmap when the effects library is enabled.
 */
package com.obsavel.videoeditor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import hl.productor.fxlib.FxConfig;

public class TransitionConfig {
    public static int selectedTransition;
    public static int transitionStyle;
    public static int transitionDuration;

    public static Bitmap transparencyBitmap;

    static {
        String[] transitionNames = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
                "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE",
                "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"};
    }

    public static Bitmap getTransparencyBitmap() {
        // Decodes only when FxConfig.enabled is true and nothing is cached yet; otherwise it
        // returns the stored bitmap, which stays null while effects are disabled unless a caller
        // has assigned the public field.
        if (FxConfig.enabled && null == transparencyBitmap) {
            transparencyBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
        }
        return transparencyBitmap;
    }
}
