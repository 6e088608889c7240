package com.obsavel.videoeditor.entity;

/**
 * A music or video-sound entry of the render timeline. Times are in seconds, volumes 0..100.
 */
public class MediaClip2 {
    public float gVideoStartTime, gVideoEndTime, musicDuration;
    public String srcPath, dstPath;
    public boolean loop;
    public int musicVolume, videoVolume;
}
