package com.obsavel.videoeditor.entity;

/**
 * A transition or filter on the render timeline, drawn over one clip or between two. Times are in
 * seconds.
 */
public class EffectClip {
    public ClipEntity clipEntity0, clipEntity1;
    /** 1 = a U3D effect read from effectPath, else effectID is an FxManager id. */
    public int effectMode;
    public int effectID;
    public String effectPath;
    public float startTime, endTime;
}
