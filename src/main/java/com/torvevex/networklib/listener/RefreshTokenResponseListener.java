package com.torvevex.networklib.listener;

import java.util.Map;

/**
 * Result of a token refresh: on success the headers to merge into the request that is retried.
 */
public interface RefreshTokenResponseListener {
    void onResponse(boolean status, Map<String, Object> headers);
}
