package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The transition that leads into a clip.
 */
public class FxTransEntityNew implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 0 = no transition. */
    public int transId;
    /** Seconds. */
    public float duration;
    /** 1 = U3D transition. */
    public int effectMode;
}
