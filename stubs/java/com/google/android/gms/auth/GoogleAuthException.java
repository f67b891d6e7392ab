// Stand-in for com.google.android.gms.auth.GoogleAuthException (play-services-auth-base, not on the class path here).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String err) {
        super(err);
    }
}
