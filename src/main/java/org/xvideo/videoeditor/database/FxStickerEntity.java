/*
 * A serializable record of one sticker: resource, file, time span, placement and motion path, as
 * held in the project's sticker lists.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker placed on the project.
 */
public class FxStickerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String resName;
    public String path;
    public int resId;
    /** Times in seconds. */
    public float startTime, endTime;
    public float stickerRotation, stickerWidth, stickerHeight, stickerPosX, stickerPosY;
    /**
     * Starts empty rather than null; each entry is one key of the motion path.
     */
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
