package com.obsavel.videoeditor.entity;

/**
 * An fx still being built for the render timeline, over its range in milliseconds.
 */
public class FxInitEntity {
    public boolean initFinished;
    public int gVideoStartTime, gVideoEndTime;
}
