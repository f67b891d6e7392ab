package com.torvevex.networklib.exception;

import com.torvevex.networklib.model.NetworkStackResponse;

/**
 * Thrown by the synchronous getters for every failed response; the raw response (status, headers,
 * unparsed body and error) travels with it.
 */
public class ResponseParsingException extends Exception {

    private final NetworkStackResponse mNetworkStackResponse;

    public ResponseParsingException(NetworkStackResponse networkStackResponse) {
        super(networkStackResponse == null || networkStackResponse.getError() == null
                ? "Request failed" : networkStackResponse.getError().name());
        mNetworkStackResponse = networkStackResponse;
    }

    public NetworkStackResponse getNetworkStackResponse() {
        return mNetworkStackResponse;
    }
}
