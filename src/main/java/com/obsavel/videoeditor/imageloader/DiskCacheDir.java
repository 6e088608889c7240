/*
 * Picks a "LazyList" folder on external storage when it is mounted, otherwise the app's internal
 * cache directory, and creates it if missing; the path stays in a private field.
 */
package com.obsavel.videoeditor.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCacheDir {

    private File cacheDir;

    public DiskCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();

        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

}
