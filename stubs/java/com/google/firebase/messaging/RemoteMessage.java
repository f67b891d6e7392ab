// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, not on the class path here): a received
// FCM message read from the extras of the delivering intent ("from" is the sender or /topics/<name>; the other plain
// extras are the data payload).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                boolean reserved = key.equals("from") || key.equals("message_type") || key.equals("collapse_key")
                        || key.startsWith("google.") || key.startsWith("gcm.");
                if (!reserved && value instanceof String) map.put(key, (String) value);
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }
}
