package com.obsavel.videoeditor.entity;

import java.io.Serializable;

import hl.productor.fxlib.SourceType;

/**
 * One clip on the render timeline: its source, its place on the timeline and its trim, crop and
 * effect settings. Times are in seconds.
 */
public class ClipEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public SourceType type = SourceType.Unknown;
    public String path;
    public int width, height, rotation, rotationOffset;
    /** Size of the original picture, which the crop rectangle refers to. */
    public int picWidth, picHeight;
    /** Crop rectangle in picture pixels; all 0 means no crop. */
    public int cropX, cropY, cropWidth, cropHeight;
    public float duration, effectDuration;
    /** Trim window in the source; trimEndTime 0 means to the end. */
    public float trimStartTime, trimEndTime;
    public float gVideoClipStartTime, gVideoClipEndTime;
    public float gVideoEffectStartTime, gVideoEffectEndTime;
    public boolean hasEffect, isAppendClip, hasFiterEffect;
    public int fiterEffectID;
    /** Picture-in-picture effect of a U3D theme, or null. */
    public U3dThemeEffectEntity u3dEffectEntityPinP;
}
