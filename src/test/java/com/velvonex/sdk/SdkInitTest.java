/*
 * Checks that a failed first SDK init can be retried in the same process: init fails while the
 * test server is stopped, the game calls init again after a restart, and the retry succeeds
 * without adding heartbeats.
 */
package com.velvonex.sdk;

import com.appsflyer.AppsFlyerLib;
import com.pelvero.jz3d.GYMainActivity;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.stub.server.SdkServer;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The SDK's first init in this process: a failure, then the game's retry (its own JVM, so init has not run). */
public class SdkInitTest extends SdkTest {

    /**
     * Counts the heartbeat events logged so far, before and after the retry.
     */
    private static long heartbeats() {
        return AppsFlyerLib.getLoggedEvents().stream().filter(e -> e.getKey().equals("hwsdk_heart_sent")).count();
    }

    // Without the server init answers 101; the retry succeeds with 100 and keeps one heartbeat.
    @Test
    public void failedInitIsRetried() {
        GYMainActivity game = Robolectric.buildActivity(GYMainActivity.class).setup().get();
        // -1 here holds before any init and stays after both the failure and the success, since no
        // one has logged in.
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
        List<Integer> codes = new ArrayList<>();
        server.stop();
        VelvonexSDK.newInstance().init(game, 2, (code, result) -> codes.add(code));
        waitFor("101", () -> codes.contains(101));
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
        waitFor("first heartbeat", () -> heartbeats() > 0);
        long beats = heartbeats();

        // Restarted on the same port with the SDK's own pay sign, so the address and signing the
        // SDK already uses still match.
        server = SdkServer.start(server.port(), CoreConfig.getInstance().getPaySign());
        VelvonexSDK.newInstance().init(game, 2, (code, result) -> codes.add(code));
        waitFor("100", () -> codes.contains(100));
        // Gives any extra heartbeat time to be logged before the count is compared.
        pause(500);
        assertEquals(beats, heartbeats());
        // Initialised, with no account yet.
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
    }
}
