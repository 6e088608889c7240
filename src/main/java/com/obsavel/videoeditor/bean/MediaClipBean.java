package com.obsavel.videoeditor.bean;

/**
 * Shape of one clip as shown: width, height and orientation (0 landscape or square, 1 portrait).
 */
public class MediaClipBean {
    public int width;
    public int height;
    public int orientationType;
}
