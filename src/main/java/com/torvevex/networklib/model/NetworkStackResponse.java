package com.torvevex.networklib.model;

import com.torvevex.networklib.constants.NetworkError;

import java.util.List;
import java.util.Map;

/**
 * What a request gave back: whether it succeeded, why not, the HTTP status and headers, and the
 * result (the body text from a stack, the parsed object after the executor maps it).
 */
public class NetworkStackResponse<T> {

    private boolean success;

    private NetworkError error;

    private int status;

    private Map<String, List<String>> headers;

    private T result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public NetworkError getError() {
        return error;
    }

    public void setError(NetworkError error) {
        this.error = error;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "NetworkStackResponse{success=" + success + ", error=" + error + ", status=" + status
                + ", headers=" + headers + ", result=" + result + '}';
    }
}
