package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * One key of a sticker's or text's motion path.
 */
public class FxMoveDragEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Times in seconds, position in view pixels. */
    public float startTime, endTime, posX, posY;
}
