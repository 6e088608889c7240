package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * One effect of a U3D theme, read from the theme's config.json (times in seconds).
 */
public class U3dThemeEffectEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 1 body, 3 opening clip, 4 closing clip. */
    public int type;
    public float duration;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public int u3dEffectId;
    public String u3dEffectPath;
    public int textColor = 0xFFFFFFFF;
    public float textWhRatio;
    public boolean isAppendClip;
    public boolean isWater;
}
