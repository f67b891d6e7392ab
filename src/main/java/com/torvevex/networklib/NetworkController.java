package com.torvevex.networklib;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.torvevex.networklib.handler.BaseWebResponseHandler;
import com.torvevex.networklib.handler.RefreshTokenManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * App-wide settings of the network library: the HTTP client the stacks share, its logging, the
 * response handler class every request uses and the optional token refresh.
 */
public class NetworkController {

    private static final String TAG = "NetworkController";

    private static NetworkController sInstance;

    private boolean mDebuggable;

    private HttpLoggingInterceptor.Level mLogLevel = HttpLoggingInterceptor.Level.NONE;

    private OkHttpClient mOkHttpClient;

    private Class<? extends BaseWebResponseHandler> mWebResponseHandler;

    private RefreshTokenManager mRefreshTokenManager;

    private NetworkController() {
    }

    public static synchronized NetworkController getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkController();
        }
        return sInstance;
    }

    public void setDebuggable(boolean debuggable) {
        this.mDebuggable = debuggable;
    }

    /**
     * Takes effect at {@link #initAndroidNetworking(Context)}, and only when debuggable.
     */
    public void setLogLevel(HttpLoggingInterceptor.Level logLevel) {
        this.mLogLevel = logLevel;
    }

    /**
     * Builds the HTTP client the network stacks share.
     */
    public synchronized void initAndroidNetworking(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (mDebuggable && mLogLevel != null && mLogLevel != HttpLoggingInterceptor.Level.NONE) {
            okhttp3.logging.HttpLoggingInterceptor loggingInterceptor =
                    new okhttp3.logging.HttpLoggingInterceptor(message -> Log.d(TAG, message));
            loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(mLogLevel.name()));
            builder.addInterceptor(loggingInterceptor);
        }
        mOkHttpClient = builder.build();
    }

    /**
     * The shared client; a default one when {@link #initAndroidNetworking(Context)} was not called.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            initAndroidNetworking(null);
        }
        return mOkHttpClient;
    }

    /**
     * The executor makes one instance of this class per request (it needs a no-argument
     * constructor).
     */
    public void setWebResponseHandler(Class<? extends BaseWebResponseHandler> webResponseHandler) {
        this.mWebResponseHandler = webResponseHandler;
    }

    public Class<? extends BaseWebResponseHandler> getWebResponseHandler() {
        return mWebResponseHandler;
    }

    public void setRefreshTokenManager(RefreshTokenManager refreshTokenManager) {
        this.mRefreshTokenManager = refreshTokenManager;
    }

    public RefreshTokenManager getRefreshTokenManager() {
        return mRefreshTokenManager;
    }

    public boolean isRefreshTokenSupported() {
        return mRefreshTokenManager != null;
    }
}
