/*
 * Stores success and error listeners until publishResult or publishError marks the task complete,
 * then calls those registered so far on the publishing thread. A listener added afterwards is
 * matched against the stored outcome: a success listener runs at once only when no error response
 * is held, and an error listener only when one is. Listener lists are copied under the lock and
 * called outside it, so no listener code runs while the task's monitor is held.
 */
package com.torvevex.networklib.task;

import com.torvevex.networklib.listener.ErrorListener;
import com.torvevex.networklib.listener.ResponseListener;
import com.torvevex.networklib.model.NetworkStackResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending result of an asynchronous request. Listeners added after the result was published
 * are called at once with it.
 *
 * @param <T> type of the published result
 */
public abstract class Task<T> {

    private final List<ResponseListener<? super T>> mSuccessListeners = new ArrayList<>();

    private final List<ErrorListener> mErrorListeners = new ArrayList<>();

    private boolean mComplete;

    private T mResult;

    private NetworkStackResponse mErrorResponse;

    public Task<T> addOnSuccessListener(ResponseListener<? super T> listener) {
        boolean deliver;
        synchronized (this) {
            deliver = mComplete;
            if (!deliver) {
                mSuccessListeners.add(listener);
            }
        }
        if (deliver && mErrorResponse == null) {
            listener.onResponse(mResult);
        }
        return this;
    }

    public Task<T> addOnErrorListener(ErrorListener listener) {
        boolean deliver;
        synchronized (this) {
            deliver = mComplete;
            if (!deliver) {
                mErrorListeners.add(listener);
            }
        }
        if (deliver && mErrorResponse != null) {
            listener.onError(mErrorResponse);
        }
        return this;
    }

    public void publishResult(T result) {
        List<ResponseListener<? super T>> listeners;
        synchronized (this) {
            mComplete = true;
            mResult = result;
            // Clearing the error makes listeners added after this point take the success branch;
            // publishError does the opposite by clearing the result.
            mErrorResponse = null;
            listeners = new ArrayList<>(mSuccessListeners);
        }
        for (ResponseListener<? super T> listener : listeners) {
            listener.onResponse(result);
        }
    }

    public void publishError(NetworkStackResponse response) {
        List<ErrorListener> listeners;
        synchronized (this) {
            mComplete = true;
            mResult = null;
            mErrorResponse = response;
            listeners = new ArrayList<>(mErrorListeners);
        }
        for (ErrorListener listener : listeners) {
            listener.onError(response);
        }
    }
}
