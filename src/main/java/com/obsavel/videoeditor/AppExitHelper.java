/*
 * Ends the app by finishing every open Activity recorded in VideoEditorApplication.activityMap,
 * then emptying the map, then finishing the caller.
 */
package com.obsavel.videoeditor;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Closes the app's open activities: those in VideoEditorApplication.activityMap and the caller.
 */
public class AppExitHelper {
    private static AppExitHelper instance;

    /**
     * Lazily created singleton; synchronized so that two threads cannot each create an instance.
     */
    public static synchronized AppExitHelper getInstance() {
        if (instance == null) {
            instance = new AppExitHelper();
        }
        return instance;
    }

    public void exit(Context context) {
        // Iterates over a copy, so the loop cannot fail with ConcurrentModificationException if
        // the map changes while activities finish.
        for (Context open : new ArrayList<Context>(VideoEditorApplication.activityMap.values())) {
            if (open instanceof Activity && !((Activity) open).isFinishing()) {
                ((Activity) open).finish();
            }
        }
        // Cleared so that no finished activity stays referenced from the static map.
        VideoEditorApplication.activityMap.clear();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
