package org.xvideo.videoeditor.database;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * The server's base URL, one setting for every request: the "base_url" preference of
 * "server_config". Empty until set, so nothing is sent anywhere by default.
 */
public class ConfigServer {
    public static final String PREFS_NAME = "server_config";
    public static final String KEY_BASE_URL = "base_url";

    /** The base URL without a trailing "/". */
    public static String getZoneUrl(boolean secure) {
        Context context = VideoEditorApplication.getInstance();
        if (context == null) {
            return "";
        }
        String url = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BASE_URL, "");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static void setBaseUrl(Context context, String url) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, url).apply();
    }
}
