package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * A command for PlayService: which material's music, and for a seek the bar's progress (0..100).
 */
public class MusicInfoBean implements Serializable {
    public int materialId;
    public boolean isSeek;
    public String path;
    public int progress;
    public int startTime;
    public int endTime;

    public MusicInfoBean(int materialId, boolean isSeek, String path, int progress, int startTime, int endTime) {
        this.materialId = materialId;
        this.isSeek = isSeek;
        this.path = path;
        this.progress = progress;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
