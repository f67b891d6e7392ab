package com.torvevex.networklib.stack;

import com.torvevex.networklib.handler.WebRequestBuilder;
import com.torvevex.networklib.listener.IWebResponseListener;
import com.torvevex.networklib.model.NetworkStackResponse;

/**
 * Sends the request a {@link WebRequestBuilder} describes. Implementations need a public
 * constructor taking the builder: the executor creates them reflectively.
 */
public abstract class INetworkStack {

    protected final WebRequestBuilder mWebRequestBuilder;

    protected IWebResponseListener mResponseListener;

    public INetworkStack(WebRequestBuilder webRequestBuilder) {
        this.mWebRequestBuilder = webRequestBuilder;
    }

    /**
     * Receives the answer of {@link #getAsync()}.
     */
    public void setResponseListener(IWebResponseListener responseListener) {
        this.mResponseListener = responseListener;
    }

    /**
     * Sends the request on the calling thread; the result is the body text.
     */
    public abstract NetworkStackResponse<String> getSync();

    /**
     * Starts the request and returns at once with a handle on it; the answer goes to the response
     * listener on the main thread.
     */
    public abstract Object getAsync();
}
