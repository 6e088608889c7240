package com.obsavel.videoeditor.http;

/**
 * The outcome of a report sent to the server.
 */
public interface ReportCallback {
    void onSuccess(Object result);

    void onFailed(String message);
}
