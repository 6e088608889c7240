package com.obsavel.videoeditor.entity;

/**
 * A voice-over entry of the render timeline. Times are in seconds, volumes 0..100.
 */
public class VoiceEntity {
    public String srcPath;
    public float gVideoStartTime, gVideoEndTime;
    public int voiceVolume, videoVolume;
}
