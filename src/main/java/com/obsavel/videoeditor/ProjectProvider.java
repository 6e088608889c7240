package com.obsavel.videoeditor;

import com.obsavel.videoeditor.entity.MediaDatabase;

/**
 * What the preview engine asks of the screen that owns the project.
 */
public interface ProjectProvider {
    MediaDatabase getMediaDatabase();

    /** Output width (true) or height (false) in pixels. */
    int getOutputDimension(boolean width);

    /** Index in the clip list of the clip shown at time t (seconds). */
    int getClipIndex(float t);
}
