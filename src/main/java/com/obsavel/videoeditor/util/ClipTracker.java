package com.obsavel.videoeditor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Records which source files an export used, and as what kind of clip.
 */
public class ClipTracker {
    private static ClipTracker instance;
    private final List<String[]> records = new ArrayList<String[]>();

    public static synchronized ClipTracker getInstance() {
        if (instance == null)
            instance = new ClipTracker();
        return instance;
    }

    public synchronized void record(String path, String kind) {
        records.add(new String[]{path, kind});
    }
}
