package com.obsavel.videoeditor.bean;

/**
 * Sizes of one storage card, in bytes.
 */
public class SDCardInfoBean {
    public long totalSize;
    public long freeSize;
    /** 1 = primary storage, 2 = removable card. */
    public int sdCardNum;
    public String sdCardPath;
}
