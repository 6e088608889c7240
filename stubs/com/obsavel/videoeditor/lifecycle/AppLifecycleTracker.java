// Stand-in for the analytics session tracker: remembers whether a session is open, sends
// nothing.
package com.obsavel.videoeditor.lifecycle;

import android.app.Activity;

public class AppLifecycleTracker {
    private static boolean started;

    public static void start(Activity activity) {
        started = true;
    }

    public static void stop() {
        started = false;
    }
}
