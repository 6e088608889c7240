package com.obsavel.videoeditor.entity;

/**
 * A U3D fx placed on the render timeline. startTime and endTime are in seconds;
 * gVideoStartTime and gVideoEndTime give the same range in milliseconds, the unit the render
 * thread checks while it waits for the fx to be built.
 */
public class FxEntity {
    public int id;
    /** 1 = a U3D element loaded from u3dFxPath. */
    public int fxType;
    public String name, u3dFxPath;
    public float startTime, endTime, rotate_rest, offset_x, offset_y, fxScale, fxEditorTime;
    public int fxIsFadeShow;
    public int gVideoStartTime, gVideoEndTime;
}
