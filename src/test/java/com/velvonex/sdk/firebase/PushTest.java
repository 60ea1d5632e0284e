/*
 * Starts VelvoNexFcmService with intents shaped like FCM's and checks three results. A message
 * with gcm.n title and body becomes a notification. A message carrying af-uinstall-tracking shows
 * none. A new token is reported to the server in a firebase block whose action is login_before.
 */
package com.velvonex.sdk.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FCM delivers a new token and messages to VelvoNexFcmService (as FCM starts it). */
public class PushTest extends SdkTest {

    private static void deliver(Intent intent) {
        // create() then startCommand hands the intent to the service's onStartCommand, the path
        // FCM uses. Each call builds a new service instance.
        Robolectric.buildService(VelvoNexFcmService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushShowsANotificationAndANewTokenIsRegistered() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1001")
                .putExtra("gcm.n.title", "Double rewards").putExtra("gcm.n.body", "Today only").putExtra("in_app_url", "https://www.example.com/e"));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Double rewards", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Cancels the first notification, so the empty check covers only the second message.
        notifications.cancelAll();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1001").putExtra("af-uinstall-tracking", "x"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // nanoTime makes the token unique, so the matched server event comes from this run.
        String token = "token-" + System.nanoTime();
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        // The token is reported asynchronously, so the test polls. The same filter then runs again
        // to read that body's firebase block.
        waitFor("firebase_log", () -> server.events().stream().anyMatch(e -> e.has("firebase")
                && token.equals(e.getAsJsonObject("firebase").get("push_token").getAsString())));
        JsonObject firebase = server.events().stream().filter(e -> e.has("firebase")
                && token.equals(e.getAsJsonObject("firebase").get("push_token").getAsString())).findFirst().get()
                .getAsJsonObject("firebase");
        assertEquals("login_before", firebase.get("action").getAsString());
    }
}
