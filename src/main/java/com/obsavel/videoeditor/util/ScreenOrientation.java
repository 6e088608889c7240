package com.obsavel.videoeditor.util;

/**
 * Four screen orientations: upright and landscape, each with its reversed counterpart.
 */
public enum ScreenOrientation {
    PORTRAIT,
    PORTRAIT_REVERSE,
    LANDSCAPE,
    LANDSCAPE_REVERSE
}
