package com.obsavel.videoeditor.entity;

/**
 * A sound-effect entry of the render timeline. Times are in seconds, volumes 0..100.
 */
public class AudioEntity {
    public String srcPath;
    public float gVideoStartTime, gVideoEndTime;
    public int soundVolume, videoVolume;
}
