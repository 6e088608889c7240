/*
 * Owns at most one MediaPlayer for the music played during recording. setSoundEntity releases the
 * old player and prepares a new one synchronously, and then play, pause, resume and release drive
 * it. Its state is mirrored into public static flags, so they reflect whichever instance last
 * changed them. The methods are synchronized on the service.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.LogUtil;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Bound service that plays the chosen background music while the camera records. The static
 * flags tell the camera screen how far the player is (ready = music set, prepared = player
 * prepared) and whether it plays.
 */
public class CaptureAudioService extends Service {
    private static final String TAG = "CaptureAudioService";

    public static boolean isBound = false;
    public static boolean isReady = false;
    public static boolean isPrepared = false;
    public static boolean stopped = false;
    public static boolean isPlaying = false;
    public static boolean isPaused = false;

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private SoundEntity soundEntity;

    public class LocalBinder extends Binder {
        public CaptureAudioService getService() {
            return CaptureAudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Prepares the player for this music (null: no music). */
    public synchronized void setSoundEntity(SoundEntity entity) {
        // The old player goes first, so a failed prepare below never leaves a stale player behind.
        // This also clears the playing, paused and prepared flags.
        releasePlayer();
        soundEntity = entity;
        isPrepared = false;
        // isReady records only that music was chosen. If prepare throws, it stays true while
        // isPrepared ends false and player is null.
        isReady = entity != null;
        if (entity == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(entity.path);
            player.setLooping(entity.isLoop);
            player.prepare();
            isPrepared = true;
        } catch (Exception e) {
            LogUtil.error(TAG, "cannot prepare " + entity.path + ": " + e);
            releasePlayer();
        }
    }

    public synchronized void play() {
        if (player == null) {
            return;
        }
        // Each play restarts from the clip's start_time in ms, not from the pause point; only
        // resume keeps the position.
        player.seekTo(soundEntity.start_time);
        player.start();
        isPlaying = true;
        isPaused = false;
        stopped = false;
    }

    public synchronized void pause() {
        // isPaused turns true only if the player was playing, so a later resume restarts nothing
        // when nothing had been playing.
        if (player != null && isPlaying) {
            player.pause();
            isPaused = true;
        }
        isPlaying = false;
    }

    public synchronized void resume() {
        if (player != null && isPaused) {
            player.start();
            isPlaying = true;
        }
        isPaused = false;
    }

    public synchronized void release() {
        releasePlayer();
        isReady = false;
        stopped = true;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        isPlaying = false;
        isPaused = false;
        isPrepared = false;
    }

    @Override
    public void onDestroy() {
        release();
        isBound = false;
        super.onDestroy();
    }
}
