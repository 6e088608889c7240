package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.obsavel.videoeditor.entity.U3dThemeEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The editor project: its clips in order, music, voice, stickers and texts, the theme and the
 * project settings. It is handed between screens as the "serializableImgData" extra. Times are in
 * ms.
 */
public class MediaDatabase implements Serializable {
    private static final long serialVersionUID = 1L;

    public String storageDir;
    public String workDir;

    private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private U3dThemeEntity fxThemeU3DEntity;
    private int currentClip;

    /** -1 = not exportable unless the first clip has a known frame rate. */
    public int convertType;
    /** -1 = chosen from the clips' sizes. */
    public int videoMode = -1;
    public boolean squareModeEnabled;
    public int background_color;
    /** Volume of the music and voice players, 0..1. */
    public float f_music = 1.0f;
    public boolean isVideosMute;
    /** Set once the player has moved to a clip. */
    public boolean isExecution;

    public MediaDatabase() {
    }

    public MediaDatabase(String storageDir, String workDir) {
        this.storageDir = storageDir;
        this.workDir = workDir;
    }

    /**
     * Appends the file as a clip: an image by its extension, otherwise a video whose length, size
     * and rotation are read from the file.
     */
    public void addClip(String path) {
        MediaClip clip = new MediaClip();
        clip.path = path;
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp")) {
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            clip.width = options.outWidth;
            clip.height = options.outHeight;
        } else {
            clip.mediaType = VideoEditData.VIDEO_TYPE;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                clip.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                clip.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                clip.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                clip.rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        clipArray.add(clip);
        updateIndex();
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    /**
     * The clips' shape summary for sizing the editor canvas: {Integer size class (0 no clips, 1 all
     * portrait, 2 all landscape, 3 mixed), ArrayList of MediaClipBean (shown width/height, orientation
     * 0 landscape or square / 1 portrait), Boolean whether a clip is 1080p or more}.
     */
    public Object[] getClipType() {
        ArrayList<com.obsavel.videoeditor.bean.MediaClipBean> beans = new ArrayList<com.obsavel.videoeditor.bean.MediaClipBean>();
        int landscape = 0;
        int portrait = 0;
        boolean is1080p = false;
        if (clipArray != null) {
            for (MediaClip clip : clipArray) {
                com.obsavel.videoeditor.bean.MediaClipBean bean = new com.obsavel.videoeditor.bean.MediaClipBean();
                bean.width = clip.getWidthReal();
                bean.height = clip.getHeightReal();
                bean.orientationType = bean.width >= bean.height ? 0 : 1;
                if (bean.orientationType == 0) {
                    landscape++;
                } else {
                    portrait++;
                }
                if (Math.min(bean.width, bean.height) >= 1080) {
                    is1080p = true;
                }
                beans.add(bean);
            }
        }
        int sizeClass = beans.isEmpty() ? 0 : (landscape == 0 ? 1 : (portrait == 0 ? 2 : 3));
        return new Object[]{sizeClass, beans, is1080p};
    }

    public int getConvertType() {
        return convertType;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    public void addSoundEntity(SoundEntity sound) {
        soundList.add(sound);
        upCameraClipAudio();
    }

    /**
     * The clips' own sound is muted while background music plays and comes back when there is
     * none.
     */
    public void upCameraClipAudio() {
        isVideosMute = !soundList.isEmpty();
    }

    /** Length of the whole project: the clips' timeline durations added up. */
    public int getTotalDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            total += clip.getClipDuration();
        }
        return total;
    }

    public void setCurrentClip(int index) {
        currentClip = index;
    }

    /** The clip at the current index, or null when the index has no clip. */
    public MediaClip getCurrentClip() {
        return getClip(currentClip);
    }

    public MediaClip getClip(int index) {
        if (index < 0 || index >= clipArray.size()) {
            return null;
        }
        return clipArray.get(index);
    }

    /** Numbers the clips in their list order, after a clip was added or removed. */
    public void updateIndex() {
        for (int i = 0; i < clipArray.size(); i++) {
            clipArray.get(i).index = i;
        }
    }

    public U3dThemeEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public void setThemeU3dEntity(U3dThemeEntity entity) {
        fxThemeU3DEntity = entity;
    }

    /**
     * Applies a U3D theme to the clips: it becomes the project's theme, and image clips take the
     * theme's shortest clip duration (seconds in the theme config). The three flags are the
     * caller's state (new theme, camera focusing, live preview); the model keeps none of them.
     */
    public void initThemeU3D(U3dThemeEntity entity, boolean isNewTheme, boolean isFocusing,
                             boolean isPreview) {
        fxThemeU3DEntity = entity;
        if (entity == null || entity.clipDuration == null || entity.clipDuration.length == 0) {
            return;
        }
        int imageDuration = (int) (entity.clipDuration[0] * 1000);
        if (imageDuration <= 0) {
            return;
        }
        for (MediaClip clip : clipArray) {
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                clip.duration = imageDuration;
                clip.startTime = 0;
                clip.endTime = 0;
            }
        }
    }

    /** True when something in the project makes sound: music, voice or a video clip. */
    public boolean hasAudio() {
        if (!soundList.isEmpty() || !voiceList.isEmpty()) {
            return true;
        }
        for (MediaClip clip : clipArray) {
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                return true;
            }
        }
        return false;
    }
}
