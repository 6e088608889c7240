package com.obsavel.VsCommunity.Api;

import java.util.UUID;

/**
 * Helpers of the server requests.
 */
public class VSCommunityUtils {

    /** A new request id: 32 hex digits, different on every call. */
    public static String getRequestID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
