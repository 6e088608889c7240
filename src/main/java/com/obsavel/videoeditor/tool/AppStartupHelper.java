package com.obsavel.videoeditor.tool;

import android.content.Context;

import com.obsavel.videoeditor.util.StatsManager;

/**
 * The start work done once the storage check has passed: the statistics SDK is set up with the
 * app's channel (from the manifest's UMENG_CHANNEL).
 */
public class AppStartupHelper {
    private static boolean started;

    public static void initStartup(Context context) {
        if (started) {
            return;
        }
        started = true;
        StatsManager.getInstance().init2(context.getApplicationContext(), null, true);
    }
}
