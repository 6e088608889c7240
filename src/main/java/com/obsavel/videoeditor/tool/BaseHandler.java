package com.obsavel.videoeditor.tool;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread.
 */
public class BaseHandler extends Handler {
    public BaseHandler() {
        super(Looper.getMainLooper());
    }
}
