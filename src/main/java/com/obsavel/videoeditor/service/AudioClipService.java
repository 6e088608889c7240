package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.TimelineManager;

/**
 * Bound player of the project's background music.
 */
public class AudioClipService extends SoundClipService {
    private final IBinder binder = new AudioBinder();

    public class AudioBinder extends Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Follows the timeline clock: past the end of the timeline the music pauses. */
    public synchronized void updateTimeline(TimelineManager timelineManager, int ms) {
        if (timelineManager != null && timelineManager.getTimeline() != null
                && ms >= timelineManager.getTimeline().getTotalDuration() * 1000) {
            pause();
            return;
        }
        update(ms);
    }
}
