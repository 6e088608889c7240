package com.obsavel.album.service;

import android.content.Context;
import android.os.Handler;

/**
 * Watches MediaStore.Video: on a change the albums are scanned again and the open pages reload
 * (event 31), as ImageContentObserver does.
 */
public class VideoContentObserver extends ImageContentObserver {

    public VideoContentObserver(Context context, Handler handler) {
        super(context, handler);
    }
}
