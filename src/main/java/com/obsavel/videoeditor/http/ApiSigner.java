package com.obsavel.videoeditor.http;

import com.obsavel.videoeditor.network.MusicConfig;

/**
 * Reports to the server, through the store's request helper (network.ApiSigner).
 */
public class ApiSigner {

    /**
     * Tells the server that a material was downloaded; the body is the JSON the caller built.
     * Blocks: call it off the main thread.
     */
    public static void reportMaterialDownload(int materialType, String materialName, String jsonBody,
                                              ReportCallback callback) {
        String reply = com.obsavel.videoeditor.network.ApiSigner.request(MusicConfig.ACTION_REPORT_DOWNLOAD, jsonBody);
        if (callback == null) {
            return;
        }
        if (reply == null || reply.isEmpty()) {
            callback.onFailed("report of " + materialType + "/" + materialName + " failed");
        } else {
            callback.onSuccess(reply);
        }
    }
}
