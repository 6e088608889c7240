package com.obsavel.videoeditor.entity;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.FxMoveDragEntity;

/**
 * A text or subtitle-style item of the render timeline. Times are in seconds.
 */
public class TextEntity {
    public float startTime, endTime, textRotation, textPosX, textPosY, scale, subtitleEditorTime;
    public String content, subtitleU3dPath, subtitleTextPath;
    public int textSize, textColor, textFontType, textFontSize;
    public int subtitleIsFadeShow;
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
