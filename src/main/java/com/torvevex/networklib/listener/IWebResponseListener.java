package com.torvevex.networklib.listener;

import com.torvevex.networklib.constants.ResponseStatus;

/**
 * Receives the answer of an asynchronous request from a network stack, on the main thread; the
 * object is the stack's {@link com.torvevex.networklib.model.NetworkStackResponse}.
 */
public interface IWebResponseListener {
    void onResponse(ResponseStatus status, Object object);
}
