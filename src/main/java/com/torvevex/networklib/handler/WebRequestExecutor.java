/*
 * Runs one configured web request, either synchronously or asynchronously, and turns its raw
 * string body into the requested type. The constructor builds the network stack from the builder's
 * stack class and the response handler from the class registered with NetworkController, and
 * registers itself as the stack's listener. An async call records which Task subtype is wanted
 * (and, for objects, the response class), then starts the stack. The stack's callback lands in
 * onResponse, which either refreshes an expired token and retries or publishes to the Task. The
 * sync and async paths both end in getResponse, which validates, parses and reports failures by
 * throwing ResponseParsingException.
 */
package com.torvevex.networklib.handler;

import android.os.Handler;
import android.util.Log;

import com.torvevex.networklib.NetworkController;
import com.torvevex.networklib.constants.NetworkError;
import com.torvevex.networklib.constants.ResponseStatus;
import com.torvevex.networklib.entity.BaseEntity;
import com.torvevex.networklib.exception.ResponseParsingException;
import com.torvevex.networklib.json.JSONFactory;
import com.torvevex.networklib.listener.IWebResponseListener;
import com.torvevex.networklib.listener.RefreshTokenResponseListener;
import com.torvevex.networklib.model.NetworkStackResponse;
import com.torvevex.networklib.stack.INetworkStack;
import com.torvevex.networklib.task.JSONArrayTask;
import com.torvevex.networklib.task.JSONObjectTask;
import com.torvevex.networklib.task.ObjectTask;
import com.torvevex.networklib.task.StringTask;
import com.torvevex.networklib.task.Task;
import com.torvevex.networklib.utils.NetworkUtils;
import com.google.gson.JsonParseException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executor class to executes the web request
 */
public class WebRequestExecutor implements IWebRequestExecutor, IWebResponseListener {

    private static final String TAG = WebRequestExecutor.class.getSimpleName();

    private WebRequestBuilder mWebRequestBuilder;

    private NetworkController mNetworkController;

    /**
     * @see ObjectTask when response needs to mapped with the response class
     * @see JSONObjectTask when response needs to returned as JSONObject
     * @see JSONArrayTask when response needs to returned as JSONArray
     * @see StringTask when response needs to return as String
     */
    private Task mTask;

    /**
     * {@link Class} of the response, used only with {@link ObjectTask}
     */
    private Class mResponseClass;

    private INetworkStack mNetworkStack;

    private BaseWebResponseHandler mWebResponseHandler;

    public WebRequestExecutor(final WebRequestBuilder webRequestBuilder) {
        mWebRequestBuilder = webRequestBuilder;
        mNetworkController = NetworkController.getInstance();
        newNetworkStackInstance();
        try {
            // Failures here and in newNetworkStackInstance are printed and swallowed, so
            // construction always completes, possibly with the field left unset; the handler class
            // needs a public no-argument constructor.
            mWebResponseHandler = (BaseWebResponseHandler) mNetworkController.getWebResponseHandler().newInstance();
            mWebResponseHandler.setWebRequestBuilder(webRequestBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void newNetworkStackInstance() {
        try {
            // getConstructor finds only public constructors, so the stack class needs a public one
            // that takes a WebRequestBuilder; token refresh calls this again so the stack is
            // rebuilt from the builder with the merged headers.
            Constructor networkStackConstructor = mWebRequestBuilder.getNetworkStack().getConstructor(WebRequestBuilder.class);
            this.mNetworkStack = (INetworkStack) networkStackConstructor.newInstance(mWebRequestBuilder);
            // Registering this executor is what routes async results back into onResponse.
            this.mNetworkStack.setResponseListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Task<JSONObject> getAsJsonObjectAsync() {
        // Each async call overwrites mTask, and for objects also mResponseClass, so one executor
        // delivers only to the task it was most recently asked for.
        this.mTask = new JSONObjectTask<>();
        getStringAsync();
        return mTask;
    }

    @Override
    public Task<JSONArray> getAsJsonArrayAsync() {
        this.mTask = new JSONArrayTask<>();
        getStringAsync();
        return mTask;
    }

    @Override
    public Task<BaseEntity> getAsObjectAsync() {
        return getAsObjectAsync(BaseEntity.class);
    }

    @Override
    public <T> Task<T> getAsObjectAsync(final Class<T> responseClass) {
        this.mTask = new ObjectTask<>();
        this.mResponseClass = responseClass;
        getStringAsync();
        return mTask;
    }

    @Override
    public NetworkStackResponse<JSONObject> getAsJsonObject() throws ResponseParsingException {
        // getAsString has already run the body through getResponse as a String, so the String hook
        // applies first and then the JSONObject parse and hook; a failure in the first pass throws
        // before any parsing.
        return getResponse(getAsString(), JSONObject.class);
    }

    @Override
    public NetworkStackResponse<JSONArray> getAsJsonArray() throws ResponseParsingException {
        return getResponse(getAsString(), JSONArray.class);
    }

    @Override
    public NetworkStackResponse<BaseEntity> getAsObject() throws ResponseParsingException {
        return getAsObject(BaseEntity.class);
    }

    @Override
    public <T> NetworkStackResponse<T> getAsObject(final Class<T> responseClass) throws ResponseParsingException {
        // Unlike the JSON variants, this parses straight from getString, so only the object hook
        // runs.
        return getResponse(getString(), responseClass);
    }

    @Override
    public Task<String> getAsStringAsync() {
        this.mTask = new StringTask<>();
        getStringAsync();
        return mTask;
    }

    private void getStringAsync() {
        if (mWebRequestBuilder.isDebug()) {
            Log.d(TAG, mWebRequestBuilder.toString());
        }
        if (!NetworkUtils.isNetworkAvailable(mWebRequestBuilder.getContext())) {
            // When offline, no request is made: a NO_NETWORK_ERROR response reaches onResponse 250
            // ms later, after the Task has been returned to the caller. Handler() binds to the
            // calling thread's Looper, so this path needs a thread that has one.
            new Handler().postDelayed(() -> {
                NetworkStackResponse networkStackResponse = getNetworkErrorResponse();
                onResponse(ResponseStatus.SERVER_ERROR, networkStackResponse);
            }, 250);
        } else {
            // The progress UI is shown only when a request is actually sent; onResponse hides it
            // for every outcome.
            mWebResponseHandler.showProgressDialog();
            this.mNetworkStack.getAsync();
        }
    }

    @Override
    public NetworkStackResponse<String> getAsString() throws ResponseParsingException {
        return getResponse(getString(), String.class);
    }

     public NetworkStackResponse<String> getString() {
        if (mWebRequestBuilder.isDebug()) {
            Log.d(TAG, mWebRequestBuilder.toString());
        }
        NetworkStackResponse<String> networkStackResponse;
        // When offline, no request is made and the failure is returned instead of thrown;
        // getAsString and getAsObject then throw it through getResponse.
        if (!NetworkUtils.isNetworkAvailable(mWebRequestBuilder.getContext())) {
            networkStackResponse = new NetworkStackResponse<>();
            networkStackResponse.setSuccess(false);
            networkStackResponse.setError(NetworkError.NO_NETWORK_ERROR);
        } else {
            networkStackResponse = this.mNetworkStack.getSync();
            if (mWebRequestBuilder.isDebug()) {
                Log.d(TAG, "Response:" + networkStackResponse.toString());
            }
        }
        return networkStackResponse;
    }

    @Override
    public void onResponse(ResponseStatus status, Object object) {
        if (mWebRequestBuilder.isDebug()) {
            if (object != null) {
                Log.d(TAG, "Status:" + status.name() + "\nResponse:" + object.toString());
            } else {
                Log.d(TAG, "Status:" + status.name() + "\nResponse:null");
            }
        }
        mWebResponseHandler.hideProgressDialog();
        // The status argument is only logged; success and error come from the NetworkStackResponse
        // itself.
        NetworkStackResponse<String> response = (NetworkStackResponse<String>) object;
        // Token expiry is checked before parsing, so an expired-token response is never published
        // unless the refresh fails.
        if (mNetworkController.isRefreshTokenSupported() && mNetworkController.getRefreshTokenManager().isTokenRefreshRequired(response)) {
            handleTokenExpiry(response);
        } else {
            publishTaskResponse(response);
        }
    }

    private void publishTaskResponse(final NetworkStackResponse<String> response) {
        if (mTask != null) {
            // The task's runtime subtype picks the parse target; an ObjectTask uses the class
            // saved by getAsObjectAsync.
            if (mTask instanceof StringTask) {
                publishResponse(response, String.class);
            } else if (mTask instanceof ObjectTask) {
                publishResponse(response, mResponseClass);
            } else if (mTask instanceof JSONObjectTask) {
                publishResponse(response, JSONObject.class);
            } else if (mTask instanceof JSONArrayTask) {
                publishResponse(response, JSONArray.class);
            }
        } else {
            publishResponse(response, String.class);
        }
    }

    private void handleTokenExpiry(final NetworkStackResponse<String> response) {
        mNetworkController.getRefreshTokenManager().setRefreshTokenResponseListener(new RefreshTokenResponseListener() {
            @Override
            public void onResponse(boolean status, Map<String, Object> headers) {
                if (status) {
                    // New header values overwrite existing ones with the same key; the request is
                    // then rebuilt and resent through getStringAsync, and mTask is kept so the
                    // retry publishes to the same Task.
                    Map<String, Object> oldHeaders = mWebRequestBuilder.getHeader();
                    if (oldHeaders == null) {
                        oldHeaders = new HashMap<>();
                    }
                    oldHeaders.putAll(headers);
                    mWebRequestBuilder.setHeader(oldHeaders);
                    newNetworkStackInstance();
                    getStringAsync();
                } else {
                    // A failed refresh publishes the original expired-token response, which then
                    // takes the normal failure path.
                    publishTaskResponse(response);
                }
            }
        }).refreshAsync(mWebRequestBuilder.getContext());
    }

    private void publishResponse(final NetworkStackResponse<String> networkStackResponse, final Class responsePublishClass) {
        try {
            // getResponse throws for every failed response, so failures normally reach the task
            // through the catch, with the response attached to the exception.
            NetworkStackResponse parsedResponse = getResponse(networkStackResponse, responsePublishClass);
            if (parsedResponse.isSuccess()) {
                mTask.publishResult(parsedResponse.getResult());
            } else {
                mTask.publishError(parsedResponse);
            }
        } catch (ResponseParsingException e) {
            e.printStackTrace();
            mTask.publishError(e.getNetworkStackResponse());
        }
    }

    private NetworkStackResponse getNetworkErrorResponse() {
        NetworkStackResponse networkStackResponse = new NetworkStackResponse();
        networkStackResponse.setError(NetworkError.NO_NETWORK_ERROR);
        networkStackResponse.setSuccess(false);
        return networkStackResponse;
    }

    private <T> NetworkStackResponse<T> getResponse(final NetworkStackResponse<String> networkStackResponse,
                                                    final Class<T> responseClass) throws ResponseParsingException {
        // A transport success can still be vetoed by the handler's isSuccess, which turns it into
        // an HTTP_ERROR failure.
        if (networkStackResponse.isSuccess()) {
            boolean isSuccess = mWebResponseHandler.isSuccess(networkStackResponse);
            networkStackResponse.setSuccess(isSuccess);
            if (!isSuccess) {
                networkStackResponse.setError(NetworkError.HTTP_ERROR);
            }
        }
        // Status, headers, success flag and error are copied into a fresh response, so the typed
        // result can be set without touching the raw string response.
        NetworkStackResponse parsedResponse = new NetworkStackResponse();
        parsedResponse.setError(networkStackResponse.getError());
        parsedResponse.setSuccess(networkStackResponse.isSuccess());
        parsedResponse.setStatus(networkStackResponse.getStatus());
        parsedResponse.setHeaders(networkStackResponse.getHeaders());
        try {
            if (networkStackResponse.isSuccess()) {
                // Types are compared by identity: JSONObject, JSONArray and String are handled
                // directly, and any other class goes through JSONFactory. For example, a
                // successful body "abc" requested as JSONObject throws JSONException, which leaves
                // success false with INVALID_JSON_ERROR.
                if (responseClass == JSONObject.class) {
                    parsedResponse.setResult(new JSONObject(networkStackResponse.getResult()));
                } else if (responseClass == JSONArray.class) {
                    parsedResponse.setResult(new JSONArray(networkStackResponse.getResult()));
                } else if (responseClass == String.class) {
                    parsedResponse.setResult(networkStackResponse.getResult());
                } else {
                    parsedResponse.setResult(JSONFactory.getInstance().fromJson(networkStackResponse.getResult(), responseClass));
                }
            }
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
            parsedResponse.setSuccess(false);
            parsedResponse.setError(NetworkError.INVALID_JSON_ERROR);
        }

        // The type-specific handler hooks run only when the builder enables error handling and
        // parsing has succeeded; a false answer becomes RESPONSE_HANDLING_ERROR.
        if (mWebRequestBuilder.isHandleError() && parsedResponse.isSuccess()) {
            boolean isValidResponse;
            if (responseClass == String.class) {
                isValidResponse = mWebResponseHandler.handleStringResponse((String) parsedResponse.getResult());
            } else if (responseClass == JSONObject.class) {
                isValidResponse = mWebResponseHandler.handleJSONObjectResponse((JSONObject) parsedResponse.getResult());
            } else if (responseClass == JSONArray.class) {
                isValidResponse = mWebResponseHandler.handleJSONArrayResponse((JSONArray) parsedResponse.getResult());
            } else {
                isValidResponse = mWebResponseHandler.handleObjectResponse(parsedResponse.getResult());
            }
            if (!isValidResponse) {
                parsedResponse.setSuccess(false);
                parsedResponse.setError(NetworkError.RESPONSE_HANDLING_ERROR);
            }
        }

        // Any failure is written back onto the raw response, passed to handleError when error
        // handling is enabled, and then thrown, so this method only ever returns successful
        // responses.
        if (!parsedResponse.isSuccess()) {
            networkStackResponse.setSuccess(parsedResponse.isSuccess());
            networkStackResponse.setError(parsedResponse.getError());
            if (mWebRequestBuilder.isHandleError()) {
                mWebResponseHandler.handleError(networkStackResponse);
            }
            throw new ResponseParsingException(networkStackResponse);
        }
        return parsedResponse;
    }

}
