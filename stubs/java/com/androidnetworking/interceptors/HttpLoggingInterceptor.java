// Stand-in for Fast Android Networking's com.androidnetworking.interceptors.HttpLoggingInterceptor
// (the library is not served): only its Level, which NetworkController.setLogLevel takes and maps
// onto OkHttp's own logging interceptor.
package com.androidnetworking.interceptors;

public class HttpLoggingInterceptor {

    /** How much of each request and response is logged. */
    public enum Level {
        /** nothing */
        NONE,
        /** request and response lines */
        BASIC,
        /** lines and headers */
        HEADERS,
        /** lines, headers and bodies */
        BODY
    }
}
