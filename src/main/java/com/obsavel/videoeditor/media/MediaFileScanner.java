package com.obsavel.videoeditor.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Adds a new photo or video file to the MediaStore as soon as it is constructed.
 */
public class MediaFileScanner {

    public MediaFileScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
