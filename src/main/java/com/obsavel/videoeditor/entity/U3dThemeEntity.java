package com.obsavel.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A U3D (picture-in-picture) theme: its effects and the settings of its config.json.
 */
public class U3dThemeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int fxThemeId;
    public String u3dThemePath;
    /** The theme has an opening clip (an effect of type 3) / a closing clip (type 4). */
    public boolean clipStartFlag;
    public boolean clipEndFlag;
    public ArrayList<U3dThemeEffectEntity> u3dThemeEffectArr = new ArrayList<U3dThemeEffectEntity>();
    public String musicConfig = "";
    public int isTransRand;
    public int backgroundColor;
    /** 0 = the title's move decides. */
    public int moveType;
    public int filterId;
    /** Clip duration range in seconds. */
    public float[] clipDuration;
    public int[] supportSize;
}
