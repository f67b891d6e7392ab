// Stand-in for com.google.firebase.installations.FirebaseInstallations (firebase-installations, not on the class path
// here): no Firebase back end is reached; a token is made locally for this installation, kept for the app's run and
// valid for an hour, and made anew when it is older or a refresh is forced.
package com.google.firebase.installations;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FirebaseInstallations {
    private static final long TOKEN_LIFETIME_MS = TimeUnit.HOURS.toMillis(1);
    private static FirebaseInstallations instance;
    private final String installationId = UUID.randomUUID().toString();
    private final SecureRandom random = new SecureRandom();
    private Token token;

    private FirebaseInstallations() {}

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) instance = new FirebaseInstallations();
        return instance;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        long now = System.currentTimeMillis();
        if (forceRefresh || token == null || token.expires <= now) {
            byte[] secret = new byte[24];
            random.nextBytes(secret);
            String value = installationId + ":" + Base64.encodeToString(secret, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            token = new Token(value, now, now + TOKEN_LIFETIME_MS);
        }
        return Tasks.<InstallationTokenResult>forResult(token);
    }

    private static final class Token extends InstallationTokenResult {
        final String value;
        final long created;
        final long expires;

        Token(String value, long created, long expires) {
            this.value = value;
            this.created = created;
            this.expires = expires;
        }

        @Override public String getToken() { return value; }

        @Override public long getTokenExpirationTimestamp() { return expires; }

        @Override public long getTokenCreationTimestamp() { return created; }
    }
}
