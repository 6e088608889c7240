package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * A filter laid over a clip: the filter's list position (index), its engine id and the span it
 * covers on the clip, in seconds.
 */
public class FxFilterEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;
    public int filterId;
    public float startTime;
    public float endTime;
}
