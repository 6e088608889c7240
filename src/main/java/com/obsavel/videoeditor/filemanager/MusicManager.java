package com.obsavel.videoeditor.filemanager;

import com.obsavel.videoeditor.entity.SoundEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.preview.PreviewView;

/**
 * The project's background sound tracks as the preview plays them: 1 video sound, 2 music,
 * 3 voice-over, 4 sound effects. Each track holds sounds over millisecond ranges.
 */
public class MusicManager {
    private static MusicManager instance;
    private final Map<Integer, List<SoundEntity>> tracks = new HashMap<Integer, List<SoundEntity>>();
    private PreviewView preview;

    public static synchronized MusicManager getInstance() {
        if (instance == null)
            instance = new MusicManager();
        return instance;
    }

    public void attach(PreviewView view) {
        preview = view;
    }

    public synchronized void clearMusicAndVoice() {
        clearSounds(2);
        clearSounds(3);
    }

    public synchronized void clearSounds(int track) {
        tracks.remove(track);
    }

    public synchronized void addSound(SoundEntity sound, int track) {
        List<SoundEntity> list = tracks.get(track);
        if (list == null) {
            list = new ArrayList<SoundEntity>();
            tracks.put(track, list);
        }
        list.add(sound);
    }

    /**
     * Volume 0..1 of the track at the given millisecond: that of the last sound added that covers
     * it, else defaultPct percent.
     */
    public synchronized float getVolumeAt(int ms, int track, int defaultPct) {
        int volume = defaultPct;
        List<SoundEntity> list = tracks.get(track);
        if (list != null) {
            for (SoundEntity sound : list) {
                if (sound.startTime <= ms && ms < sound.endTime)
                    volume = sound.volume;
            }
        }
        return volume / 100f;
    }
}
