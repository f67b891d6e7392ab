// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base, not on the class path here), as
// google-api-client-android's GoogleAccountCredential calls it. There is no Google sign-in here: an OAuth2 access token
// is made for the chosen account and scope, "ya29.standin.<base64url(account)>.<random>", kept until it is cleared
// (the stand-in server can read the account from it).
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private GoogleAuthUtil() {}

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws java.io.IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) throw new GoogleAuthException("BadUsername");
        if (scope == null || !scope.startsWith("oauth2:")) throw new GoogleAuthException("Unknown scope: " + scope);
        String key = accountName + "\n" + scope;
        String token = TOKENS.get(key);
        if (token == null) {
            byte[] secret = new byte[16];
            RANDOM.nextBytes(secret);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            token = "ya29.standin." + Base64.encodeToString(accountName.getBytes(StandardCharsets.UTF_8), flags)
                    + "." + Base64.encodeToString(secret, flags);
            TOKENS.put(key, token);
        }
        return token;
    }

    /** Forgets the token, so the next getToken makes a new one. */
    public static synchronized void clearToken(Context context, String token) {
        TOKENS.values().remove(token);
    }
}
