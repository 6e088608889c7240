/*
 * Keeps one MediaPlayer for the whole service and records in playingPath which file it plays, null
 * when idle. PLAY with the same path stops it, PLAY with another path stops the current track and
 * loads the new one into the same player. SEEK acts only on the track that is playing, and the
 * player is released only in onDestroy.
 */
package com.obsavel.videoeditor.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.tool.LogUtil;

/**
 * Plays downloaded music materials in the background for the material settings list. Commands come
 * as explicit intents with a MusicInfoBean extra "musicInfoBean": PLAY toggles the bean's track,
 * SEEK moves the playing track to the bean's progress (0..100 of its duration), STOP stops.
 */
public class PlayService extends Service {
    public static final String ACTION_PLAY = "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY";
    public static final String ACTION_SEEK = "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK";
    public static final String ACTION_STOP = "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP";

    private MediaPlayer player;
    private String playingPath;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without the bean is ignored.
        MusicInfoBean bean = intent == null ? null : (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
        if (bean == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            if (bean.path != null && bean.path.equals(playingPath)) {
                stopPlaying();
            } else {
                play(bean.path);
            }
        } else if (ACTION_SEEK.equals(action)) {
            if (player != null && bean.path != null && bean.path.equals(playingPath)) {
                // The progress is a percentage of the duration, e.g. 25 of 200000 ms gives 50000;
                // multiplying first keeps the precision.
                player.seekTo(player.getDuration() * bean.progress / 100);
            }
        } else if (ACTION_STOP.equals(action)) {
            stopPlaying();
        }
        return START_NOT_STICKY;
    }

    private void play(String path) {
        stopPlaying();
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            // reset returns a stopped or used player to idle, the only state in which
            // setDataSource is allowed.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.setLooping(true);
            player.start();
            playingPath = path;
        } catch (Exception e) {
            LogUtil.error("PlayService", "cannot play " + path, e);
        }
    }

    private void stopPlaying() {
        if (player != null && playingPath != null) {
            player.stop();
        }
        playingPath = null;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // release frees the native player; it is nulled so no later call reaches the released
            // object.
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
