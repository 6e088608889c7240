package hl.productor.fxlib;

import android.content.Context;

/**
 * Global settings of the effect and render engine. Plain values only: MediaPin reads some of them
 * in its own static initialiser, so nothing here may touch an Android API while the class loads.
 */
public class FxConfig {
    // Preview and export engine
    public static boolean glEngineEnabled = true;
    public static boolean hwEncodeEnabled = true;
    public static boolean hwDecodeEnabled = true;
    public static boolean allowLargeHwEncode = false;
    public static boolean useAltEncodeProfile = false;
    public static boolean dumpExportFrames = false;
    public static boolean keepRenderTimeWhenPaused = false;
    public static boolean soundMixEnabled = true;
    public static boolean titleMoveEnabled = true;
    public static boolean videoBuffering = false;
    public static boolean useRenderThread = false;
    public static boolean enabled = true;
    public static int encodeType = 0;

    // Output and view sizes
    public static int maxOutputShortSide = 1080;
    public static int maxOutputLongSide = 1920;
    public static int viewMaxShortSide = 720;
    public static int viewMaxLongSide = 1280;
    public static boolean keepViewSize = false;
    public static int qualityBinSquare = 720;
    public static int qualityBinNormal = 720;
    public static int qualityBinWide = 720;
    public static boolean squareOutput = false;
    public static int maxVideoWidth = 3840;
    public static int maxVideoHeight = 2160;

    // Media sources
    public static boolean cropToSquare = false;
    public static int defaultMaxWidth = 1920;
    public static int defaultMaxHeight = 1080;
    public static int maxTextureWidth = 4096;
    public static int maxTextureHeight = 4096;
    public static boolean directRender = false;
    /** 1 clears to white, 2 and 3 to black. */
    public static int clearColorMode = 2;
    public static boolean useBlurBackground = false;
    public static boolean blurBackgroundReady = false;
    public static boolean seekEnabled = true;
    public static int videoTimelineType = 0;
    public static int timelineType = 0;
    public static int rotationCheckCount = 0;
    public static boolean matrixRotationValid = true;

    // Project layout chosen by the album
    public static boolean presetRatio = false;
    public static boolean followClipRatio = false;

    // Device and screen
    public static double screenRatio = 0;
    public static double performanceLevel = 0;

    // Filters
    public static boolean useFramebuffers = true;
    /** Bilateral blur step in texels of BeautyFilter's 1024 buffer. */
    public static float blurScale = 2.0f;
    /** Output width / height, read by SectorWipeFilter. */
    public static float aspectRatio = 1.0f;
    /** 0..100, set by the camera's beauty slider. */
    public static int beautyLevel = 0;

    public static void setTimelineType(int type) {
        timelineType = type;
    }

    public static void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    /** How many decoded images the preview keeps, at least 2. */
    public static int getMaxImageCache(boolean export) {
        return 4;
    }

    public static boolean isShowExportInfo(Context context) {
        return false;
    }

    public static boolean isLogExportInfo(Context context) {
        return false;
    }

    /** Version of the effect set, part of the image cache names. */
    public static int getFxVersion(boolean current) {
        return 1;
    }
}
