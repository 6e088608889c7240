/*
 * Builds a map of mounted storage volume roots under the keys "sdCard" and "externalSdCard". The
 * primary volume comes straight from Environment. A removable volume is found through the
 * application's per-volume external files directories, walked up to the volume root. Either key
 * may be missing, so the map can be empty.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The storage volumes: "sdCard" is the primary external storage, "externalSdCard" a removable
 * card when the device has one.
 */
public class StorageUtil {

    public static Map<String, File> getStorageDirectories() {
        Map<String, File> map = new HashMap<String, File>();
        // The primary entry is left out when that storage is not mounted, so callers must check
        // for the key.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            map.put("sdCard", Environment.getExternalStorageDirectory());
        }
        Context context = VideoEditorApplication.getInstance();
        if (context != null) {
            File[] dirs = context.getExternalFilesDirs(null);
            File primary = Environment.getExternalStorageDirectory();
            // Index 0 of getExternalFilesDirs is the primary volume, so the search starts at 1.
            // Entries can be null for volumes that are not available.
            for (int i = 1; dirs != null && i < dirs.length; i++) {
                File dir = dirs[i];
                if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
                // <volume>/Android/data/<pkg>/files: the volume root is four levels up.
                File root = dir;
                for (int up = 0; up < 4 && root != null; up++) {
                    root = root.getParentFile();
                }
                // The first mounted root that differs from the primary directory is used, and the
                // volumes after it are ignored.
                if (root != null && !root.equals(primary)) {
                    map.put("externalSdCard", root);
                    break;
                }
            }
        }
        return map;
    }
}
