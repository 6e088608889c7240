package com.obsavel.videoeditor.util;

/**
 * Path helpers of media files.
 */
public class MediaPathUtil {

    /**
     * The last segment of a path: the file name with its extension.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
