package com.torvevex.networklib.constants;

/**
 * Outcome a network stack reports to its {@link com.torvevex.networklib.listener.IWebResponseListener}.
 */
public enum ResponseStatus {
    SUCCESS,
    SERVER_ERROR
}
