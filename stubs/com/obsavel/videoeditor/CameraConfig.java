// Stand-in for the camera screen's GL render controller (com.obsavel.videoeditor.CameraConfig,
// engine code not served). No GL: it keeps the preview view and hands the clip database with a
// render request to the engine settings (FxConfig), as the camera screen itself does on a theme
// switch.
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;

import org.xvideo.videoeditor.database.MediaDatabase;

import app.preview.PreviewView;
import hl.productor.fxlib.FxConfig;

public class CameraConfig {
    private final Context context;
    private final PreviewView previewView;
    private final Handler handler;
    private MediaDatabase mediaDatabase;

    public CameraConfig(Context context, PreviewView previewView, Handler handler) {
        this.context = context;
        this.previewView = previewView;
        this.handler = handler;
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
    }

    /** Asks the engine to render the current clips again (flag type 9: camera clips). */
    public void prepare(boolean render, int type) {
        FxConfig.setMediaDatabase(mediaDatabase);
        FxConfig.setRenderFlag(render, type);
    }
}
