/*
 * Wraps one MediaPlayer that every caller shares through getInstance, which also swaps in the
 * listener that receives callbacks. load resets the player, sets the path and prepares it
 * synchronously. play then starts it and posts progressTick on the main looper, which reports
 * position divided by duration every 50 ms and stops itself once playback is no longer running.
 * The prepared flag gates start, seek and duration, which MediaPlayer allows only after
 * preparation. stop clears that flag, so a later play re-prepares the same path.
 */
package com.obsavel.videoeditor.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.tool.LogUtil;

/**
 * The one MediaPlayer of the music dialogs. While playing it reports the position to the current
 * listener every PROGRESS_INTERVAL ms, so the listener can keep playback inside a start-end range.
 */
public class MusicPlayerController {
    public interface PlaybackListener {
        void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

        /**
         * percent is a fraction from 0 to 1: position 15000 ms of 60000 ms gives 0.25.
         */
        void onPlaybackProgress(MediaPlayer mediaPlayer, float percent);

        void onPlaybackPrepared(MediaPlayer mediaPlayer);

        void onPlaybackCompleted(MediaPlayer mediaPlayer);
    }

    private static final int PROGRESS_INTERVAL = 50;
    private static MusicPlayerController instance;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every getInstance call, so only the latest caller gets callbacks; null makes
     * them skipped.
     */
    private PlaybackListener listener;
    private String path;
    private boolean prepared;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Ticks re-post only while playing, so the chain ends by itself after a pause or the
            // end of the track; duration > 0 avoids dividing by zero.
            if (isPlaying()) {
                int duration = mediaPlayer.getDuration();
                if (listener != null && duration > 0) {
                    listener.onPlaybackProgress(mediaPlayer, mediaPlayer.getCurrentPosition() / (float) duration);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * The player listeners are set once and read the listener field at event time, so swapping
     * listeners needs no re-registration.
     */
    private MusicPlayerController() {
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(mp, percent);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the ticks so no progress is reported after completion.
                handler.removeCallbacks(progressTick);
                if (listener != null) {
                    listener.onPlaybackCompleted(mp);
                }
            }
        });
    }

    /** The shared controller, now reporting to the given listener. */
    public static synchronized MusicPlayerController getInstance(PlaybackListener listener) {
        if (instance == null) {
            instance = new MusicPlayerController();
        }
        instance.listener = listener;
        return instance;
    }

    /** Prepares the file at once, so its duration is known on return; plays it when autoPlay. */
    public void load(String path, boolean autoPlay) {
        this.path = path;
        // Cleared before reset so that a failing load leaves the controller unprepared.
        prepared = false;
        handler.removeCallbacks(progressTick);
        try {
            // reset returns a used player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            prepared = true;
            if (listener != null) {
                listener.onPlaybackPrepared(mediaPlayer);
            }
            if (autoPlay) {
                play();
            }
        } catch (Exception e) {
            // Failures are only logged; prepared stays false, so seekTo does nothing, getDuration
            // returns 0 and play tries prepare again.
            LogUtil.error("MusicPlayerController", "load failed: " + path, e);
        }
    }

    public void play() {
        // After stop the data source is still set, so the player can be prepared again here
        // without load.
        if (!prepared && path != null) {
            try {
                mediaPlayer.prepare();
                prepared = true;
            } catch (Exception e) {
                LogUtil.error("MusicPlayerController", "prepare failed: " + path, e);
                return;
            }
        }
        if (prepared) {
            mediaPlayer.start();
            // Removing first keeps repeated play calls from stacking several tick chains.
            handler.removeCallbacks(progressTick);
            handler.postDelayed(progressTick, PROGRESS_INTERVAL);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressTick);
    }

    public void stop() {
        handler.removeCallbacks(progressTick);
        // Only a prepared player is stopped; the path is kept for play to re-prepare.
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        try {
            return prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }
}
