package com.obsavel.videoeditor;

/**
 * Counts the video clips an export has met, and how many of them are open in the decoder.
 */
public class OutputStats {
    public static int clipCount;
    public static int openClips;

    public static void prepareClip() {
        openClips++;
    }

    public static void releaseClip() {
        if (openClips > 0)
            openClips--;
    }
}
