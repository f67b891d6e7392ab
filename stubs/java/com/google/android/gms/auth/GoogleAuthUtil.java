// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base, not on the class path here), as
// google-api-client-android's GoogleAccountCredential calls it. There is no Google sign-in here: the first token for a
// chosen account and scope makes the app's grant at Google's OAuth2 token endpoint (the stand-in server's
// https://oauth2.googleapis.com/token), whose refresh token is kept as Play services keeps it; an access token is kept
// until it is cleared, then renewed under the grant. A grant that expired or was revoked throws
// UserRecoverableAuthException (NeedPermission, the consent screen's intent) and is forgotten, so that a later request
// asks for the account's consent again. As on a device, the account name first makes an android.accounts.Account, whose
// constructor refuses a null or empty name (IllegalArgumentException).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    private static final String TOKEN_URL = "https://oauth2.googleapis.com/token";
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Map<String, String> GRANTS = new HashMap<>();

    private GoogleAuthUtil() {}

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        new Account(accountName, "com.google");
        if (scope == null || !scope.startsWith("oauth2:")) throw new GoogleAuthException("Unknown scope: " + scope);
        String key = accountName + "\n" + scope;
        String token = TOKENS.get(key);
        if (token != null) return token;
        String refresh = GRANTS.get(key);
        JSONObject answer = post(refresh != null
                ? new Uri.Builder().appendQueryParameter("grant_type", "refresh_token").appendQueryParameter("refresh_token", refresh)
                : new Uri.Builder().appendQueryParameter("account", accountName).appendQueryParameter("scope", scope));
        if (answer.has("error")) {
            if (!"invalid_grant".equals(answer.optString("error"))) throw new GoogleAuthException(answer.optString("error"));
            GRANTS.remove(key);
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.NeedPermission")
                    .putExtra("authAccount", accountName).putExtra("service", scope));
        }
        if (answer.has("refresh_token")) GRANTS.put(key, answer.optString("refresh_token"));
        token = answer.optString("access_token");
        TOKENS.put(key, token);
        return token;
    }

    /** Forgets the token, so the next getToken asks for a new one. */
    public static synchronized void clearToken(Context context, String token) {
        TOKENS.values().remove(token);
    }

    private static JSONObject post(Uri.Builder form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("token endpoint answered " + code, e);
        } finally {
            c.disconnect();
        }
    }
}
