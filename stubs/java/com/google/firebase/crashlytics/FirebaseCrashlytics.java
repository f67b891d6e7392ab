// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (not served here): keeps the user id and custom keys
// in memory for the app's run (readable through getUserId and getCustomKeys).
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;

    private FirebaseCrashlytics() {}

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public synchronized void setUserId(String identifier) {
        this.userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized String getUserId() { return userId; }

    public synchronized Map<String, String> getCustomKeys() { return new LinkedHashMap<>(customKeys); }
}
