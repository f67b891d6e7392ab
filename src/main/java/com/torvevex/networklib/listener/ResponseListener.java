package com.torvevex.networklib.listener;

/**
 * Receives the parsed result of a successful request.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
