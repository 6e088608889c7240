/*
 * Wraps one private SharedPreferences file with a typed getter per key and setters for some of
 * them. Each call looks the file up by name again, and setters use apply(), which updates memory
 * at once and writes to disk in the background. Keys never written give fixed defaults: first run
 * and keep audio true, the other flags false, numbers 0, strings empty.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and flags, kept in SharedPreferences.
 */
public class SettingsUtil {
    /**
     * All values live in this file, so a different name would start from the defaults.
     */
    private static final String PREFS_NAME = "app_settings";

    /**
     * Renaming any of these key strings makes a stored value unreadable, and the getter falls back
     * to its default.
     */
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_SUBSCRIBED = "subscribed";
    private static final String KEY_AD_STATE = "ad_state";
    private static final String KEY_LAST_PROMPT_DATE = "last_prompt_date";
    private static final String KEY_PROMPT_COUNT = "prompt_count";
    private static final String KEY_MUSIC_CATEGORY_CACHE = "music_category_cache";
    private static final String KEY_MUSIC_CATEGORY_CACHE_VERSION = "music_category_cache_version";
    private static final String KEY_PHOTO_SIZE_LEVEL = "photo_size_level";
    private static final String KEY_VIDEO_SIZE_LEVEL = "video_size_level";
    private static final String KEY_KEEP_AUDIO = "keep_audio";
    private static final String KEY_RECORD_WITHOUT_MUSIC = "record_without_music";
    private static final String KEY_LOW_PERFORMANCE = "low_performance_device";
    private static final String KEY_LOW_RESOLUTION = "low_resolution_device";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stays true until setFirstRun(context, false) is stored.
     */
    public static boolean isFirstRun(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        prefs(context).edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    /** The one subscription/VIP state; false until a purchase is recorded. */
    public static boolean isSubscribed(Context context) {
        return prefs(context).getBoolean(KEY_SUBSCRIBED, false);
    }

    public static void setSubscribed(Context context, boolean subscribed) {
        prefs(context).edit().putBoolean(KEY_SUBSCRIBED, subscribed).apply();
    }

    /** 1 when the ad upsell is on. */
    public static int getAdState(Context context) {
        return prefs(context).getInt(KEY_AD_STATE, 0);
    }

    public static String getLastPromptDate(Context context) {
        return prefs(context).getString(KEY_LAST_PROMPT_DATE, "");
    }

    /**
     * The date is stored as given, so comparing it with today is up to the caller.
     */
    public static void setLastPromptDate(Context context, String date) {
        prefs(context).edit().putString(KEY_LAST_PROMPT_DATE, date).apply();
    }

    public static int getPromptCount(Context context) {
        return prefs(context).getInt(KEY_PROMPT_COUNT, 0);
    }

    public static void setPromptCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_PROMPT_COUNT, count).apply();
    }

    public static String getMusicCategoryCache(Context context) {
        return prefs(context).getString(KEY_MUSIC_CATEGORY_CACHE, "");
    }

    /**
     * The JSON text is stored unchecked, and a missing cache reads back as an empty string.
     */
    public static void setMusicCategoryCache(Context context, String json) {
        prefs(context).edit().putString(KEY_MUSIC_CATEGORY_CACHE, json).apply();
    }

    /**
     * Defaults to 0 when never set, which is what a cache that was never saved reports.
     */
    public static int getMusicCategoryCacheVersion(Context context) {
        return prefs(context).getInt(KEY_MUSIC_CATEGORY_CACHE_VERSION, 0);
    }

    public static void setMusicCategoryCacheVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_MUSIC_CATEGORY_CACHE_VERSION, version).apply();
    }

    public static int getPhotoSizeLevel(Context context) {
        return prefs(context).getInt(KEY_PHOTO_SIZE_LEVEL, 0);
    }

    public static int getVideoSizeLevel(Context context) {
        return prefs(context).getInt(KEY_VIDEO_SIZE_LEVEL, 0);
    }

    /**
     * Returns a boxed Boolean. With true as the default it is never null here.
     */
    public static Boolean isKeepAudio(Context context) {
        return prefs(context).getBoolean(KEY_KEEP_AUDIO, true);
    }

    public static boolean isRecordWithoutMusic(Context context) {
        return prefs(context).getBoolean(KEY_RECORD_WITHOUT_MUSIC, false);
    }

    public static boolean isLowPerformanceDevice(Context context) {
        return prefs(context).getBoolean(KEY_LOW_PERFORMANCE, false);
    }

    public static boolean isLowResolutionDevice(Context context) {
        return prefs(context).getBoolean(KEY_LOW_RESOLUTION, false);
    }
}
