package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * Reply of the music category list: {"retCode", "nextStartId", "musicTypelist": [MaterialCategory],
 * "musicTaglist": [MusicTag]}.
 */
public class MaterialMusicCategoryResult {
    private int retCode;
    private int nextStartId;
    private List<MaterialCategory> musicTypelist;
    private List<MusicTag> musicTaglist;

    public List<MaterialCategory> getMusicTypelist() {
        return musicTypelist;
    }

    public List<MusicTag> getMusicTaglist() {
        return musicTaglist;
    }
}
