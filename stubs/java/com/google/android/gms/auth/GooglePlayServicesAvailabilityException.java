// Stand-in for com.google.android.gms.auth.GooglePlayServicesAvailabilityException (play-services-auth-base, not on the
// class path here).
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    GooglePlayServicesAvailabilityException(int connectionStatusCode, String msg, Intent intent) {
        super(msg, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() { return connectionStatusCode; }
}
