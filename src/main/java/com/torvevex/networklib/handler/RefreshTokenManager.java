package com.torvevex.networklib.handler;

import android.content.Context;

import com.torvevex.networklib.listener.RefreshTokenResponseListener;
import com.torvevex.networklib.model.NetworkStackResponse;

/**
 * Renews an expired session token; registered with
 * {@link com.torvevex.networklib.NetworkController#setRefreshTokenManager(RefreshTokenManager)}.
 * The executor asks it about each asynchronous answer and, when a refresh is required, retries
 * the request with the headers the refresh hands back.
 */
public abstract class RefreshTokenManager {

    protected RefreshTokenResponseListener mRefreshTokenResponseListener;

    public abstract boolean isTokenRefreshRequired(NetworkStackResponse response);

    /**
     * Refreshes the token and reports to the listener set before.
     */
    public abstract void refreshAsync(Context context);

    public RefreshTokenManager setRefreshTokenResponseListener(RefreshTokenResponseListener listener) {
        this.mRefreshTokenResponseListener = listener;
        return this;
    }
}
