// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (play-services-auth-base, not on the class path
// here): an auth error the user can resolve through the carried intent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String msg, Intent intent) {
        super(msg);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
