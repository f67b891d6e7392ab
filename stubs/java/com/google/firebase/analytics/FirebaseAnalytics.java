// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (not served here): keeps the logged events in memory for
// the app's run (readable through getLoggedEvents) and writes each to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private FirebaseAnalytics() {}

    /** Event names the app logs. */
    public static final class Event {
        public static final String LOGIN = "login";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty() || name.length() > 40) {
            Log.w("FA", "Invalid event name, event not logged: " + name);
            return;
        }
        Bundle copy = params == null ? null : new Bundle(params);
        events.add(new Pair<>(name, copy));
        Log.d("FA", "Logging event: " + name + (copy == null ? "" : " " + copy));
    }

    /** The events logged so far (name and parameters), oldest first. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
