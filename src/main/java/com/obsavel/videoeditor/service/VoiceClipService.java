/*
 * Exposes the SoundClipService timeline player to bound clients through VoiceBinder, whose
 * getService returns this instance; the base class holds all the playback logic.
 */
package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound player of the project's voice recordings.
 */
public class VoiceClipService extends SoundClipService {
    private final IBinder binder = new VoiceBinder();

    public class VoiceBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
