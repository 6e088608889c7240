package album.config;

import android.content.Context;

/**
 * Process-wide album settings and flags, filled by AlbumActivity.
 */
public class AlbumConfig {
    /** Application context, for toasts. */
    public static Context context;
    public static String packageName;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean hasCameraMedia;
    public static boolean destroyed;
    /** Scan progress reported to a handler. */
    public static int progress;
    public static boolean isCopying;
    /** 1 once the album list changed (delete in a grid or the viewer). */
    public static int refreshType;
    public static long lastChangeTime;
    /** What a folder grid applies on resume: 1 copied, 2 moved (drop the selection), 3 redraw. */
    public static int pendingAction;
    public static long lastOperationTime;
    /** Where the moment player was opened from ("source" extra). */
    public static final int SOURCE_DEFAULT = 0;
    public static final int SOURCE_SECONDARY = 1;
}
