// Stands in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): RemoteMessage, read from the
// message's extras as FCM delivers them.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data payload: every string entry that is not one of FCM's own keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** Null unless the message carries a notification title or body. */
    public Notification getNotification() {
        String title = bundle.getString("gcm.n.title", bundle.getString("gcm.notification.title"));
        String body = bundle.getString("gcm.n.body", bundle.getString("gcm.notification.body"));
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    /**
     * Only title and body are read; the real notification also carries fields such as icon,
     * channel id and click action.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
