package com.obsavel.videoeditor.entity;

/**
 * The part of a source a media pin plays, in seconds; trimEndTime 0 means to the end.
 */
public class TrimSettings {
    public float trimStartTime, trimEndTime, duration;
}
