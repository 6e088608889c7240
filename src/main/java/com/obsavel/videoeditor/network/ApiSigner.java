package com.obsavel.videoeditor.network;

import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.tool.LogUtil;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Sends a store request: the JSON body POSTed to ConfigServer's base URL + the action path.
 */
public class ApiSigner {
    private static final String TAG = "ApiSigner";

    /**
     * The reply body, or "" when the request failed (no base URL, no connection, HTTP error),
     * which callers treat as "network bad". Blocks: call it off the main thread.
     */
    public static String request(String actionPath, String jsonBody) {
        String path = actionPath.endsWith("?") ? actionPath.substring(0, actionPath.length() - 1) : actionPath;
        String base = ConfigServer.getZoneUrl(false);
        if (base.isEmpty()) {
            LogUtil.error(TAG, "no server set for " + path);
            return "";
        }
        try {
            return VSCommunityRequest.post(base + path, jsonBody == null ? "" : jsonBody);
        } catch (Exception e) {
            LogUtil.error(TAG, "request " + path + " failed: " + e);
            return "";
        }
    }
}
