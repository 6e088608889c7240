package org.xvideo.videoeditor.database;

/**
 * Media type values of a project clip (MediaClip.mediaType).
 */
public class VideoEditData {
    public static final int VIDEO_TYPE = 0;
    public static final int IMAGE_TYPE = 1;
}
