package com.torvevex.networklib.listener;

import com.torvevex.networklib.model.NetworkStackResponse;

/**
 * Receives a failed request's raw response; its error tells why it failed.
 */
public interface ErrorListener {
    void onError(NetworkStackResponse response);
}
