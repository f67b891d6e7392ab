// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not on the class path here): no FCM
// back end is reached; topic subscriptions are checked like the real client and kept in memory for the app's run, and the
// registration token is made locally once and kept for the app's run.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());
    private String token;

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** The registration token of this app instance (what FCM would hand to onNewToken). */
    public synchronized Task<String> getToken() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Long.toHexString(System.nanoTime());
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        String name = topicName(topic);
        if (name == null) return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        topics.add(name);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        if (name == null) return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        topics.remove(name);
        return Tasks.forResult(null);
    }

    /** The topics this app instance is subscribed to. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }

    private static String topicName(String topic) {
        if (topic == null) return null;
        String name = topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
        return TOPIC_NAME.matcher(name).matches() ? name : null;
    }
}
