package com.obsavel.videoeditor.service;

import android.app.Service;
import android.media.MediaPlayer;

import com.obsavel.videoeditor.tool.LogUtil;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;

/**
 * Plays a project's sound clips with one MediaPlayer in step with the project timeline (ms). The
 * clip that covers the timeline position plays from the matching point of its file; a looping
 * clip repeats its range. The bound players (music, voice) differ only in their binder.
 */
public abstract class SoundClipService extends Service {
    /** Drift from the timeline (ms) above which the player is moved. */
    private static final int SEEK_TOLERANCE_MS = 300;

    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private MediaPlayer player;
    private SoundEntity currentSound;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private int timelineMs;
    private boolean playing;

    public synchronized void setMusic(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public synchronized void setSoundList(ArrayList<SoundEntity> list) {
        soundList = list == null ? new ArrayList<SoundEntity>() : list;
        releasePlayer();
        update(timelineMs);
    }

    /** Moves to the timeline position; the player keeps its play or pause state. */
    public synchronized void seekTo(int ms) {
        timelineMs = ms;
        update(ms);
    }

    public synchronized void play() {
        playing = true;
        update(timelineMs);
    }

    public synchronized void pause() {
        playing = false;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void stop() {
        playing = false;
        releasePlayer();
    }

    public synchronized void syncPlayState(int ms, boolean isPlaying) {
        timelineMs = ms;
        if (isPlaying) {
            play();
        } else {
            pause();
            update(ms);
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** The clip being played, or null when no clip covers the position. */
    public synchronized SoundEntity getCurrentSound() {
        return currentSound;
    }

    /** Position inside the file for the timeline position ms of the clip. */
    static int filePosition(SoundEntity sound, int ms) {
        int offset = Math.max(0, ms - sound.gVideoStartTime);
        int rangeEnd = sound.end_time > 0 ? sound.end_time : sound.duration;
        int range = rangeEnd - sound.start_time;
        if (sound.isLoop && range > 0) {
            offset = offset % range;
        }
        return sound.start_time + offset;
    }

    private SoundEntity soundAt(int ms) {
        for (SoundEntity sound : soundList) {
            if (ms >= sound.gVideoStartTime && (sound.gVideoEndTime <= 0 || ms < sound.gVideoEndTime)) {
                return sound;
            }
        }
        return null;
    }

    void update(int ms) {
        SoundEntity sound = soundAt(ms);
        if (sound != currentSound) {
            releasePlayer();
            currentSound = sound;
            if (sound != null) {
                player = open(sound);
            }
        }
        if (player == null) {
            return;
        }
        int target = filePosition(sound, ms);
        if (Math.abs(player.getCurrentPosition() - target) > SEEK_TOLERANCE_MS) {
            player.seekTo(target);
        }
        if (playing && !player.isPlaying()) {
            player.start();
        }
    }

    private MediaPlayer open(SoundEntity sound) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(sound.path);
            mp.prepare();
            mp.setVolume(leftVolume, rightVolume);
            mp.setLooping(sound.isLoop);
            if (sound.duration <= 0) {
                sound.duration = mp.getDuration();
            }
            return mp;
        } catch (Exception e) {
            LogUtil.debug("SoundClipService", "cannot play " + sound.path + ": " + e);
            mp.release();
            return null;
        }
    }

    private void releasePlayer() {
        currentSound = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
