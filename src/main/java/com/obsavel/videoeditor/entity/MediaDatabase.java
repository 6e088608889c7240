/*
 * Holds a whole project for rendering in thirteen lists plus a title, a theme and three mute
 * flags. The getters hand out the live lists, so callers build and edit the project by changing
 * those lists in place. getSnapshot gives the renderer a copy with separate lists, and
 * getTotalDuration derives the project's length from the clips' end times.
 */
package com.obsavel.videoeditor.entity;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;

/**
 * The project as the preview and export engine renders it: clips and their transitions, sounds,
 * overlays, title and theme. Times are in seconds. The editor builds it from its own database.
 */
public class MediaDatabase {
    /**
     * Every list field starts empty and is reassigned only inside getSnapshot, on the copy, so the
     * list getters never return null.
     */
    private ArrayList<ClipEntity> clipList = new ArrayList<ClipEntity>();
    private ArrayList<EffectClip> effectList = new ArrayList<EffectClip>();
    private ArrayList<MediaClip2> musicList = new ArrayList<MediaClip2>();
    private ArrayList<MediaClip2> videoAudioList = new ArrayList<MediaClip2>();
    private ArrayList<VoiceEntity> voiceList = new ArrayList<VoiceEntity>();
    private ArrayList<AudioEntity> soundList = new ArrayList<AudioEntity>();
    /**
     * Stickers, doodles, mark stickers and GIF stickers share one entity type but are kept in
     * separate lists.
     */
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> doodleList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> markStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private ArrayList<TextEntity> subtitleStyleList = new ArrayList<TextEntity>();
    private ArrayList<FxEntity> fxList = new ArrayList<FxEntity>();
    /**
     * Public and possibly null; getSnapshot copies the reference, not the object.
     */
    public FxTitleEntity titleEntity;
    public U3dThemeEntity themeConfig;
    public boolean isVideosMute, isVideosMuteAdjustVolume, isVideosMuteExceptSoundArea;

    /**
     * A copy with lists of its own, so that edits of the project, or additions made while
     * rendering, do not reach the other; the entries themselves are shared.
     */
    public MediaDatabase getSnapshot() {
        // The new instance first builds its own empty lists, which the lines below replace with
        // copies.
        MediaDatabase copy = new MediaDatabase();
        // The ArrayList copy constructor keeps order and element references: adding or removing
        // clips in either object leaves the other's list alone, while a change to a ClipEntity's
        // fields shows in both.
        copy.clipList = new ArrayList<ClipEntity>(clipList);
        copy.effectList = new ArrayList<EffectClip>(effectList);
        copy.musicList = new ArrayList<MediaClip2>(musicList);
        copy.videoAudioList = new ArrayList<MediaClip2>(videoAudioList);
        copy.voiceList = new ArrayList<VoiceEntity>(voiceList);
        copy.soundList = new ArrayList<AudioEntity>(soundList);
        copy.stickerList = new ArrayList<FxStickerEntity>(stickerList);
        copy.doodleList = new ArrayList<FxStickerEntity>(doodleList);
        copy.markStickerList = new ArrayList<FxStickerEntity>(markStickerList);
        copy.gifStickerList = new ArrayList<FxStickerEntity>(gifStickerList);
        copy.textList = new ArrayList<TextEntity>(textList);
        copy.subtitleStyleList = new ArrayList<TextEntity>(subtitleStyleList);
        copy.fxList = new ArrayList<FxEntity>(fxList);
        copy.titleEntity = titleEntity;
        copy.themeConfig = themeConfig;
        copy.isVideosMute = isVideosMute;
        copy.isVideosMuteAdjustVolume = isVideosMuteAdjustVolume;
        copy.isVideosMuteExceptSoundArea = isVideosMuteExceptSoundArea;
        return copy;
    }

    /** The end of the last clip on the timeline. */
    public float getTotalDuration() {
        // Starting at 0 makes an empty project last 0 seconds.
        float total = 0;
        for (ClipEntity clip : clipList)
            total = Math.max(total, clip.gVideoClipEndTime);
        return total;
    }

    public ArrayList<ClipEntity> getClipList() {
        return clipList;
    }

    public ArrayList<EffectClip> getEffectList() {
        return effectList;
    }

    public ArrayList<MediaClip2> getMusicList() {
        return musicList;
    }

    public ArrayList<MediaClip2> getVideoAudioList() {
        return videoAudioList;
    }

    public ArrayList<VoiceEntity> getVoiceList() {
        return voiceList;
    }

    public ArrayList<AudioEntity> getSoundList() {
        return soundList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getDoodleList() {
        return doodleList;
    }

    public ArrayList<FxStickerEntity> getMarkStickerList() {
        return markStickerList;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public ArrayList<TextEntity> getSubtitleStyleList() {
        return subtitleStyleList;
    }

    /**
     * Declared as List rather than ArrayList, unlike the other list getters, but it still returns
     * the live list.
     */
    public List<FxEntity> getFxList() {
        return fxList;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    public U3dThemeEntity getThemeConfig() {
        return themeConfig;
    }
}
