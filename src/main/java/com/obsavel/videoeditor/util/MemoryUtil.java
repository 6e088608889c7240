/*
 * Reads the free RAM that ActivityManager reports.
 */
package com.obsavel.videoeditor.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory facts of the device.
 */
public class MemoryUtil {
    /** Free RAM in bytes. */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place, so availMem is read only after this
        // call.
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
