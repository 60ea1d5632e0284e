// Stands in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): FirebaseMessaging. There is no FCM
// server here: the token is made on this device from the installation id, and topics are kept in memory.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    /**
     * Held only for this process; real subscriptions live on the FCM server and outlast the app.
     */
    private final Set<String> topics = new HashSet<>();
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        String name = topicName(topic);
        if (name == null) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            topics.add(name);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        if (name == null) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            topics.remove(name);
        }
        return Tasks.forResult(null);
    }

    /** "<installation id>:APA91b<random>", made once per process. */
    public synchronized Task<String> getToken() {
        // A new token is made in each process; the real token is kept across launches until it is
        // deleted or rotated.
        if (token == null) {
            String fid = FirebaseInstallations.getInstance().getId().getResult();
            byte[] bytes = new byte[96];
            new SecureRandom().nextBytes(bytes);
            token = fid + ":APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return Tasks.forResult(token);
    }

    /** Strips "/topics/" and checks FCM's topic pattern; null when the name is not allowed. */
    private static String topicName(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        return topic != null && topic.matches("[a-zA-Z0-9-_.~%]{1,900}") ? topic : null;
    }

    // ---- test hook ----

    public boolean isSubscribed(String topic) {
        synchronized (topics) {
            return topics.contains(topicName(topic));
        }
    }
}
