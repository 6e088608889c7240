package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * One clip of the project: an image or a video file, with its size, trim and transition. Times are
 * in ms.
 */
public class MediaClip implements Serializable {
    private static final long serialVersionUID = 1L;

    /** How long an image clip shows. */
    public static final int IMAGE_DURATION = 3000;

    public int index;
    public String path;
    /** VideoEditData.VIDEO_TYPE or IMAGE_TYPE. */
    public int mediaType = VideoEditData.IMAGE_TYPE;
    /** 1 = a clip the theme added. */
    public int clipType;
    /** Length of the source (video) or show time (image). */
    public int duration = IMAGE_DURATION;
    /** Trim inside the source; endTime 0 = to the end. */
    public int startTime;
    public int endTime;
    public int width;
    public int height;
    /** Rotation of the source in degrees. */
    public int rotation;
    public int lastRotation;
    /** Frame rate of a video source, 0 = unknown. */
    public int ffVideoRate;
    public FxTransEntityNew fxTransEntityNew;
    /** Filter laid over the clip (camera filters and beauty). */
    public com.obsavel.videoeditor.entity.FxFilterEntity fxFilterEntity;

    public void setFxFilter(com.obsavel.videoeditor.entity.FxFilterEntity filter) {
        fxFilterEntity = filter;
    }

    /** Width as shown, after the source rotation. */
    public int getWidthReal() {
        return (rotation == 90 || rotation == 270) ? height : width;
    }

    public int getHeightReal() {
        return (rotation == 90 || rotation == 270) ? width : height;
    }

    public int getVideoRotation() {
        return rotation;
    }

    public int getTrimStartTime() {
        return startTime;
    }

    /** Time the clip takes on the project timeline. */
    public int getClipDuration() {
        int end = endTime > 0 ? endTime : duration;
        return Math.max(0, end - startTime);
    }
}
