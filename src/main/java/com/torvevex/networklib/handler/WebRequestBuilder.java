/*
 * Collects every setting of one web request in mutable fields whose setters return this, so a
 * caller can chain them between the constructor and build(). Only the context and URL are fixed at
 * construction. Everything else starts from a default: GET, the AndroidNetworkingStack class,
 * false flags, and null maps and strings. A network stack reads the headers, params, JSON, raw
 * body and files back through the getters when it assembles the HTTP request. build() hands this
 * very instance, not a copy, to a new WebRequestExecutor.
 */
package com.torvevex.networklib.handler;

import android.content.Context;
import android.view.View;

import com.torvevex.networklib.listener.ErrorDialogClickListener;
import com.torvevex.networklib.stack.AndroidNetworkingStack;
import com.torvevex.networklib.stack.INetworkStack;

import java.io.File;
import java.util.Map;

/**
 * Describes one web request (URL, method, headers, parameters or body, files) and how its
 * answer is shown (progress, error dialog, error handling). {@link #build()} gives the executor
 * that sends it.
 */
public class WebRequestBuilder {

    /**
     * A null method matches neither the POST nor the MULTI_PART test in
     * AndroidNetworkingStack.buildRequest, so it is sent through the GET branch.
     */
    public enum RequestMethod {
        /** request params go into the query string */
        GET,
        /** a raw body, else the request JSON, else the request params as a form */
        POST,
        /** request params as form fields plus the multipart files */
        MULTI_PART
    }

    private final Context mContext;

    private final String mUrl;

    /**
     * Held as a class rather than an instance; a replacement must extend INetworkStack and keep
     * the constructor that takes this builder.
     */
    private Class<? extends INetworkStack> mNetworkStack = AndroidNetworkingStack.class;

    private RequestMethod mRequestMethod = RequestMethod.GET;

    /**
     * Values may be of any type: the stack writes each non-null value with String.valueOf and
     * drops null ones, so a map of X-Page to 2 and X-Tag to null sends only "X-Page: 2". A
     * Content-Type entry, matched regardless of case, also types the raw POST body.
     */
    private Map<String, Object> mHeader;

    /**
     * Follows the same null-dropping rule as the headers. GET appends the entries to the URL query
     * and MULTI_PART sends them as form fields. POST sends them as a form only when neither a raw
     * body nor JSON is set.
     */
    private Map<String, Object> mRequestParams;

    private Map<String, Object> mRequestJSON;

    /**
     * Takes precedence over both JSON and params for POST: with a body and JSON both set, only the
     * body is sent and the JSON map is never serialized.
     */
    private String mRequestBody;

    /**
     * Read only for MULTI_PART; each part's MIME type is guessed from its file name, falling back
     * to application/octet-stream when no guess is found.
     */
    private Map<String, File> mMultipartFile;

    private boolean mShowProgressDialog;

    private boolean mShowErrorDialog;

    private boolean mHandleError;

    private boolean mDebug;

    private View mProgressView;

    private String mProgressMessage;

    private ErrorDialogClickListener mErrorDialogClickListener;

    /**
     * The URL is not checked here. A null or malformed one is found only when the stack builds the
     * request, which then reports UNKNOWN_ERROR.
     */
    public WebRequestBuilder(Context context, String url) {
        this.mContext = context;
        this.mUrl = url;
    }

    public IWebRequestExecutor build() {
        return new WebRequestExecutor(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getUrl() {
        return mUrl;
    }

    public Class<? extends INetworkStack> getNetworkStack() {
        return mNetworkStack;
    }

    public WebRequestBuilder setNetworkStack(Class<? extends INetworkStack> networkStack) {
        this.mNetworkStack = networkStack;
        return this;
    }

    public RequestMethod getRequestMethod() {
        return mRequestMethod;
    }

    public WebRequestBuilder setRequestMethod(RequestMethod requestMethod) {
        this.mRequestMethod = requestMethod;
        return this;
    }

    public Map<String, Object> getHeader() {
        return mHeader;
    }

    public WebRequestBuilder setHeader(Map<String, Object> header) {
        this.mHeader = header;
        return this;
    }

    public Map<String, Object> getRequestParams() {
        return mRequestParams;
    }

    public WebRequestBuilder setRequestParams(Map<String, Object> requestParams) {
        this.mRequestParams = requestParams;
        return this;
    }

    public Map<String, Object> getRequestJSON() {
        return mRequestJSON;
    }

    /**
     * Sent as an application/json body by POST.
     */
    public WebRequestBuilder setRequestJSON(Map<String, Object> requestJSON) {
        this.mRequestJSON = requestJSON;
        return this;
    }

    public String getRequestBody() {
        return mRequestBody;
    }

    /**
     * Sent as it is by POST, typed by the Content-Type header.
     */
    public WebRequestBuilder setRequestBody(String requestBody) {
        this.mRequestBody = requestBody;
        return this;
    }

    public Map<String, File> getMultipartFile() {
        return mMultipartFile;
    }

    /**
     * Part name to file, sent by MULTI_PART.
     */
    public WebRequestBuilder setMultipartFile(Map<String, File> multipartFile) {
        this.mMultipartFile = multipartFile;
        return this;
    }

    public boolean isShowProgressDialog() {
        return mShowProgressDialog;
    }

    public WebRequestBuilder setShowProgressDialog(boolean showProgressDialog) {
        this.mShowProgressDialog = showProgressDialog;
        return this;
    }

    public boolean isShowErrorDialog() {
        return mShowErrorDialog;
    }

    public WebRequestBuilder setShowErrorDialog(boolean showErrorDialog) {
        this.mShowErrorDialog = showErrorDialog;
        return this;
    }

    public boolean isHandleError() {
        return mHandleError;
    }

    public boolean getHandleError() {
        return mHandleError;
    }

    public WebRequestBuilder setHandleError(boolean handleError) {
        this.mHandleError = handleError;
        return this;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public WebRequestBuilder setDebug(boolean debug) {
        this.mDebug = debug;
        return this;
    }

    public View getProgressView() {
        return mProgressView;
    }

    /**
     * A view shown instead of the progress dialog while the request runs.
     */
    public WebRequestBuilder setProgressView(View progressView) {
        this.mProgressView = progressView;
        return this;
    }

    public String getProgressMessage() {
        return mProgressMessage;
    }

    public WebRequestBuilder setProgressMessage(String progressMessage) {
        this.mProgressMessage = progressMessage;
        return this;
    }

    public ErrorDialogClickListener getErrorDialogClickListener() {
        return mErrorDialogClickListener;
    }

    public WebRequestBuilder setErrorDialogClickListener(ErrorDialogClickListener errorDialogClickListener) {
        this.mErrorDialogClickListener = errorDialogClickListener;
        return this;
    }

    /**
     * Header values are left out: they hold credentials.
     */
    @Override
    public String toString() {
        // Params, JSON, body and files are printed through their own toString, header names
        // through keySet, and the stack by its simple class name; an unset map prints as null. A
        // POST with one Authorization header shows headers=[Authorization].
        return "WebRequestBuilder{" + mRequestMethod + " " + mUrl
                + ", headers=" + (mHeader == null ? null : mHeader.keySet())
                + ", params=" + mRequestParams
                + ", json=" + mRequestJSON
                + ", body=" + mRequestBody
                + ", files=" + mMultipartFile
                + ", stack=" + (mNetworkStack == null ? null : mNetworkStack.getSimpleName()) + '}';
    }
}
