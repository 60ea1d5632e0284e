package com.velvonex.testing;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.velvonex.stub.server.SdkServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs a test class under Robolectric with the stand-in SDK server on the address the settings name. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("src/main/assets/velvonex_config.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        int port = java.net.URI.create(config.get("base_url").getAsString()).getPort();
        server = SdkServer.start(port, config.get("pay_sign").getAsString());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; replies arrive from the server on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The messages the wrapper sent to the game with the given name. */
    protected static long sent(String method) {
        return UnityPlayer.sentMessages.stream().filter(m -> m[1].equals(method)).count();
    }
}
