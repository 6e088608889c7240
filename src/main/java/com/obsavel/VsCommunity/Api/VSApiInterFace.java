package com.obsavel.VsCommunity.Api;

/**
 * Receives a server reply: the action path sent, actionId 1 on success (0 on failure) and the
 * reply body (or the error text).
 */
public interface VSApiInterFace {
    void VideoShowActionApiCallBake(String apiPath, int actionId, String body);
}
