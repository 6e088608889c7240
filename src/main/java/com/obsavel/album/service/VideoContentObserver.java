package com.obsavel.album.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.obsavel.videoeditor.event.EventDispatcher;

import album.scan.AlbumCallback;
import album.scan.AlbumManager;

/**
 * Watches MediaStore.Video: on a change the albums are scanned again and the open pages reload
 * (event 31).
 */
public class VideoContentObserver extends ContentObserver {
    private final Context context;

    public VideoContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        AlbumManager.getInstance().loadAlbums(context, true, new AlbumCallback() {
            @Override
            public void onResult(Object o, Object o2) {
                EventDispatcher.getInstance().dispatch(31, null);
            }

            @Override
            public void onError() {
            }
        });
    }
}
