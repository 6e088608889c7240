package org.melvetor.danmaku.helper;

import java.util.Locale;

/**
 * Time text for players and recorders.
 */
public class SystemUtility {

    /** millis as "mm:ss", e.g. 75000 gives "01:15"; minutes go past 59 ("75:00"). */
    public static String getTimeMinSecFormt(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
