package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EffectClip;
import com.obsavel.videoeditor.entity.MediaClip2;
import com.obsavel.videoeditor.entity.MediaDatabase;
import com.obsavel.videoeditor.entity.VoiceEntity;

import app.preview.PreviewView;
import hl.productor.fxlib.SourceType;

import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import java.util.ArrayList;

/**
 * Builds the preview engine's render timeline (entity.MediaDatabase, seconds) from the editor
 * project (org.xvideo MediaDatabase, ms) and answers the time/clip questions of the engine and of
 * the screen that plays it. Clips follow each other; a clip's transition plays over its first
 * seconds.
 */
public class TimelineManager implements ProjectProvider {
    private final PreviewView preview;
    private org.xvideo.videoeditor.database.MediaDatabase project;
    private MediaDatabase timeline;
    /** Set by the player once it has taken in a time update. */
    private boolean updated;
    /** Set when the user picked a clip. */
    private boolean clipClicked;

    public TimelineManager(Context context, PreviewView preview, Handler handler) {
        this.preview = preview;
        preview.setProjectProvider(this);
    }

    public void setMediaDatabase(org.xvideo.videoeditor.database.MediaDatabase project) {
        this.project = project;
    }

    /**
     * Converts the project into a new render timeline and hands it to the engine, which rebuilds
     * the items of the given type (0 = all) when reset is true.
     */
    public void refresh(boolean reset, int type) {
        if (project == null) {
            return;
        }
        timeline = buildTimeline(project);
        updated = true;
        preview.resetMediaList(timeline, reset, type, false);
    }

    static MediaDatabase buildTimeline(org.xvideo.videoeditor.database.MediaDatabase project) {
        MediaDatabase timeline = new MediaDatabase();
        float start = 0;
        ClipEntity previous = null;
        for (MediaClip clip : project.getClipArray()) {
            ClipEntity entity = new ClipEntity();
            entity.type = clip.mediaType == VideoEditData.VIDEO_TYPE ? SourceType.Video : SourceType.Image;
            entity.path = clip.path;
            entity.width = clip.width;
            entity.height = clip.height;
            entity.picWidth = clip.width;
            entity.picHeight = clip.height;
            entity.rotation = clip.rotation;
            entity.duration = clip.getClipDuration() / 1000.0f;
            entity.trimStartTime = clip.startTime / 1000.0f;
            entity.trimEndTime = clip.endTime / 1000.0f;
            entity.gVideoClipStartTime = start;
            entity.gVideoClipEndTime = start + entity.duration;
            if (clip.fxFilterEntity != null) {
                entity.fiterEffectID = clip.fxFilterEntity.filterId;
                entity.hasFiterEffect = entity.fiterEffectID > 0;
            }
            // The engine draws the effect list: a transition from the previous clip over the
            // first seconds of this one, then this clip alone (effect 0) to its end.
            float bodyStart = start;
            FxTransEntityNew trans = clip.fxTransEntityNew;
            if (previous != null && trans != null && trans.duration > 0
                    && (trans.transId > 0 || trans.effectMode == 1)) {
                EffectClip effect = new EffectClip();
                effect.clipEntity0 = previous;
                effect.clipEntity1 = entity;
                effect.effectMode = trans.effectMode;
                effect.effectID = trans.transId;
                effect.startTime = start;
                effect.endTime = start + Math.min(trans.duration, entity.duration);
                entity.hasEffect = true;
                entity.effectDuration = effect.endTime - effect.startTime;
                entity.gVideoEffectStartTime = effect.startTime;
                entity.gVideoEffectEndTime = effect.endTime;
                timeline.getEffectList().add(effect);
                bodyStart = effect.endTime;
            }
            EffectClip body = new EffectClip();
            body.clipEntity0 = entity;
            body.startTime = bodyStart;
            body.endTime = entity.gVideoClipEndTime;
            timeline.getEffectList().add(body);
            timeline.getClipList().add(entity);
            start = entity.gVideoClipEndTime;
            previous = entity;
        }
        float total = start;
        int musicVolume = (int) (project.f_music * 100);
        for (SoundEntity sound : project.getSoundList()) {
            MediaClip2 music = new MediaClip2();
            music.srcPath = sound.path;
            music.gVideoStartTime = sound.gVideoStartTime / 1000.0f;
            music.gVideoEndTime = sound.gVideoEndTime > 0 ? sound.gVideoEndTime / 1000.0f : total;
            music.musicDuration = sound.duration / 1000.0f;
            music.loop = sound.isLoop;
            music.musicVolume = musicVolume;
            music.videoVolume = sound.musicset_video;
            timeline.getMusicList().add(music);
        }
        for (SoundEntity sound : project.getVoiceList()) {
            VoiceEntity voice = new VoiceEntity();
            voice.srcPath = sound.path;
            voice.gVideoStartTime = sound.gVideoStartTime / 1000.0f;
            voice.gVideoEndTime = sound.gVideoEndTime > 0 ? sound.gVideoEndTime / 1000.0f : total;
            voice.voiceVolume = musicVolume;
            voice.videoVolume = sound.musicset_video;
            timeline.getVoiceList().add(voice);
        }
        timeline.isVideosMute = project.isVideosMute;
        timeline.themeConfig = project.getFxThemeU3DEntity();
        return timeline;
    }

    /** The render timeline of the last refresh, or null before it. */
    public MediaDatabase getTimeline() {
        return timeline;
    }

    /** The render timeline for the engine: an empty one until the first refresh. */
    @Override
    public MediaDatabase getMediaDatabase() {
        if (timeline == null) {
            return new MediaDatabase();
        }
        return timeline;
    }

    /** The export size once the engine has chosen it, else the size of its view. */
    @Override
    public int getOutputDimension(boolean width) {
        int size = width ? PreviewView.videoOutWidth : PreviewView.videoOutHeight;
        if (size > 0) {
            return size;
        }
        View view = preview.getRenderView();
        if (view == null) {
            return 0;
        }
        if (view.getLayoutParams() != null) {
            size = width ? view.getLayoutParams().width : view.getLayoutParams().height;
        }
        return size > 0 ? size : (width ? view.getWidth() : view.getHeight());
    }

    /** The clip shown at t seconds: before the start the first, past the end the last. */
    @Override
    public int getClipIndex(float t) {
        if (timeline == null) {
            return 0;
        }
        ArrayList<ClipEntity> clips = timeline.getClipList();
        for (int i = 0; i < clips.size(); i++) {
            if (t < clips.get(i).gVideoClipEndTime) {
                return i;
            }
        }
        return Math.max(0, clips.size() - 1);
    }

    /** Where the clip starts on the timeline, in seconds; 0 for an index without a clip. */
    public float getClipStartTime(int index) {
        if (timeline == null || index < 0 || index >= timeline.getClipList().size()) {
            return 0;
        }
        return timeline.getClipList().get(index).gVideoClipStartTime;
    }

    /** Where a picked clip is shown from: its start, after the transition that leads into it. */
    public float getClipTime(int index) {
        float time = getClipStartTime(index);
        if (timeline != null && index >= 0 && index < timeline.getClipList().size()) {
            ClipEntity clip = timeline.getClipList().get(index);
            if (clip.hasEffect) {
                time = clip.gVideoEffectEndTime;
            }
        }
        return time;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setClipClicked(boolean clipClicked) {
        this.clipClicked = clipClicked;
    }
}
