package com.torvevex.networklib.constants;

/**
 * Why a request failed; carried by {@link com.torvevex.networklib.model.NetworkStackResponse#getError()}.
 */
public enum NetworkError {
    /** No connected network when the request was made */
    NO_NETWORK_ERROR,
    /** The server could not be reached or the connection broke */
    CONNECTION_ERROR,
    /** The server answered with a non-2xx status, or the handler's isSuccess refused the answer */
    HTTP_ERROR,
    /** The body could not be parsed into the asked type */
    INVALID_JSON_ERROR,
    /** The response handler's content check refused the parsed response */
    RESPONSE_HANDLING_ERROR,
    /** Anything else, e.g. a request that could not be built */
    UNKNOWN_ERROR
}
