/*
 * A serializable text on the project: its font type and motion path.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A text placed on the project.
 */
public class TextEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int font_type;
    /**
     * Starts empty; each entry is one motion key.
     */
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
