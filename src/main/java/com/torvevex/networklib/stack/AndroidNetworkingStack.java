/*
 * Turns the settings of a WebRequestBuilder into an OkHttp Request and sends it on the client held
 * by NetworkController, either blocking through getSync or queued through getAsync. Both paths
 * build with buildRequest and read the answer with getResponse, so they send the same request and
 * report the same NetworkStackResponse of body text. getSync returns that response to its caller;
 * getAsync hands it to publish, which posts it to the response listener on the main thread. In
 * both paths, a request that cannot be built becomes UNKNOWN_ERROR and an I/O failure becomes
 * CONNECTION_ERROR.
 */
package com.torvevex.networklib.stack;

import android.os.Handler;
import android.os.Looper;

import com.torvevex.networklib.NetworkController;
import com.torvevex.networklib.constants.NetworkError;
import com.torvevex.networklib.constants.ResponseStatus;
import com.torvevex.networklib.handler.WebRequestBuilder;
import com.torvevex.networklib.json.JSONFactory;
import com.torvevex.networklib.model.NetworkStackResponse;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Network stack over the shared OkHttp client of {@link NetworkController}. GET sends the request
 * params as query parameters; POST sends the raw request body, else the request JSON, else the
 * params as a form; MULTI_PART sends the params as form fields and the files as file parts. A
 * non-2xx answer fails with HTTP_ERROR (its body kept as the result), an unreachable server with
 * CONNECTION_ERROR.
 */
public class AndroidNetworkingStack extends INetworkStack {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public AndroidNetworkingStack(WebRequestBuilder webRequestBuilder) {
        super(webRequestBuilder);
    }

    @Override
    public NetworkStackResponse<String> getSync() {
        Request request;
        // Building apart from sending keeps the two failures distinct. OkHttp rejects a malformed
        // URL or header with an unchecked exception here, reported as UNKNOWN_ERROR, while I/O
        // trouble during the call becomes CONNECTION_ERROR.
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return getErrorResponse(NetworkError.UNKNOWN_ERROR);
        }
        // The try-with-resources closes the response, freeing its connection, only after
        // getResponse has read the whole body into a string. A non-2xx status is not an exception
        // and comes back through getResponse.
        try (Response response = NetworkController.getInstance().getOkHttpClient().newCall(request).execute()) {
            return getResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            return getErrorResponse(NetworkError.CONNECTION_ERROR);
        }
    }

    @Override
    public Call getAsync() {
        Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            e.printStackTrace();
            publish(getErrorResponse(NetworkError.UNKNOWN_ERROR));
            // The failure has already been posted to the listener, so a null handle means nothing
            // was sent; callers that keep the handle must allow for it.
            return null;
        }
        Call call = NetworkController.getInstance().getOkHttpClient().newCall(request);
        // OkHttp calls these methods on its own worker thread, which is why every outcome goes
        // through publish instead of reaching the listener directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                publish(getErrorResponse(NetworkError.CONNECTION_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) {
                NetworkStackResponse<String> networkStackResponse;
                try {
                    networkStackResponse = getResponse(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    networkStackResponse = getErrorResponse(NetworkError.CONNECTION_ERROR);
                } finally {
                    // Closed in finally so that a failed body read still frees the connection;
                    // publish comes afterwards because the body is already copied into a string.
                    response.close();
                }
                publish(networkStackResponse);
            }
        });
        return call;
    }

    /**
     * Hands the answer to the listener on the main thread, where the response handler shows its
     * dialogs.
     */
    private void publish(final NetworkStackResponse<String> networkStackResponse) {
        // Every failure maps to SERVER_ERROR, including CONNECTION_ERROR where no server answered;
        // the listener tells them apart through the response's error. A 404 arrives as
        // SERVER_ERROR with status 404 and HTTP_ERROR.
        final ResponseStatus status = networkStackResponse.isSuccess() ? ResponseStatus.SUCCESS : ResponseStatus.SERVER_ERROR;
        // The listener field is read when the posted task runs on the main thread, not when the
        // answer arrives; if none is set by then, the answer is dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mResponseListener != null) {
                mResponseListener.onResponse(status, networkStackResponse);
            }
        });
    }

    private NetworkStackResponse<String> getResponse(Response response) throws IOException {
        NetworkStackResponse<String> networkStackResponse = new NetworkStackResponse<>();
        networkStackResponse.setStatus(response.code());
        networkStackResponse.setHeaders(response.headers().toMultimap());
        ResponseBody body = response.body();
        // string() reads the body to its end and consumes it, so it can run only once per
        // response. It runs before the success check, so error bodies are kept too.
        networkStackResponse.setResult(body == null ? null : body.string());
        networkStackResponse.setSuccess(response.isSuccessful());
        // isSuccessful covers 200 to 299 only, so a 304 is reported as HTTP_ERROR.
        if (!response.isSuccessful()) {
            networkStackResponse.setError(NetworkError.HTTP_ERROR);
        }
        return networkStackResponse;
    }

    private NetworkStackResponse<String> getErrorResponse(NetworkError error) {
        NetworkStackResponse<String> networkStackResponse = new NetworkStackResponse<>();
        networkStackResponse.setSuccess(false);
        networkStackResponse.setError(error);
        return networkStackResponse;
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        Map<String, Object> headers = mWebRequestBuilder.getHeader();
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    // header() replaces any earlier value of the same name, so two map keys that
                    // differ only in case leave a single header, whichever the map yields last.
                    builder.header(header.getKey(), String.valueOf(header.getValue()));
                }
            }
        }
        Map<String, Object> params = mWebRequestBuilder.getRequestParams();
        WebRequestBuilder.RequestMethod method = mWebRequestBuilder.getRequestMethod();
        if (method == WebRequestBuilder.RequestMethod.POST) {
            builder.url(mWebRequestBuilder.getUrl()).post(getPostBody(headers, params));
        } else if (method == WebRequestBuilder.RequestMethod.MULTI_PART) {
            builder.url(mWebRequestBuilder.getUrl()).post(getMultipartBody(params));
        } else {
            // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, which getSync
            // and getAsync turn into UNKNOWN_ERROR. Params are appended after any query the URL
            // already carries.
            HttpUrl.Builder urlBuilder = HttpUrl.get(mWebRequestBuilder.getUrl()).newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
            }
            builder.url(urlBuilder.build()).get();
        }
        return builder.build();
    }

    private RequestBody getPostBody(Map<String, Object> headers, Map<String, Object> params) {
        if (mWebRequestBuilder.getRequestBody() != null) {
            return RequestBody.create(mWebRequestBuilder.getRequestBody(), getContentType(headers));
        }
        if (mWebRequestBuilder.getRequestJSON() != null) {
            return RequestBody.create(JSONFactory.getInstance().getJson(mWebRequestBuilder.getRequestJSON()), JSON);
        }
        // With no params this still builds an empty form, because OkHttp's post() needs a non-null
        // body.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    formBuilder.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        return formBuilder.build();
    }

    private RequestBody getMultipartBody(Map<String, Object> params) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    multipartBuilder.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        Map<String, File> files = mWebRequestBuilder.getMultipartFile();
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                // The guess uses only the name's extension. A missing file is not noticed here but
                // when OkHttp streams it during the call, where the IOException becomes
                // CONNECTION_ERROR; a null File throws here instead, giving UNKNOWN_ERROR.
                String mimeType = URLConnection.guessContentTypeFromName(file.getValue().getName());
                MediaType mediaType = MediaType.parse(mimeType != null ? mimeType : "application/octet-stream");
                multipartBuilder.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(file.getValue(), mediaType));
            }
        }
        return multipartBuilder.build();
    }

    /**
     * The Content-Type header the request names, if any.
     */
    private MediaType getContentType(Map<String, Object> headers) {
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                // The first entry named Content-Type in any case wins. A value MediaType.parse
                // cannot read yields null, and with null the raw body is sent without a content
                // type.
                if ("Content-Type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    return MediaType.parse(String.valueOf(header.getValue()));
                }
            }
        }
        return null;
    }
}
