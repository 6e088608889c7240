package com.obsavel.album.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Checks whether a named process of the app is alive by scanning ActivityManager's running
 * processes for an exact, case-sensitive name match; a null list from the system counts as not
 * running.
 */
public class ServiceUtil {

    /**
     * True when a process of that name (e.g. "<package>:service1") is running.
     */
    public static boolean isServiceRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
