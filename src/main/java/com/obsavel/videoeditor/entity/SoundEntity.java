package com.obsavel.videoeditor.entity;

/**
 * One sound handed to MusicManager. Times are in milliseconds, the volume 0..100.
 */
public class SoundEntity {
    public String path;
    public int startTime, endTime;
    public int volume;
}
