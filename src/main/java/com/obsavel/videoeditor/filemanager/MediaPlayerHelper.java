package com.obsavel.videoeditor.filemanager;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Common setup of the app's media players.
 */
public class MediaPlayerHelper {
    /** Plays through the music stream. */
    public static void prepareMediaPlayer(MediaPlayer mp) {
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
}
