/*
 * Runs a scripted game session against the SDK wrapper inside Robolectric's Android sandbox. main
 * gives JUnit a RunNotifier and runs Host, whose one test method is play. play starts SdkServer on
 * the port and pay sign from the assets config, launches GYMainActivity, and calls SdkApiBase in a
 * fixed order: initSDK, login, the extraAPI reports, purchase, then logout. After each
 * asynchronous call it either waits in await for a named message in UnityPlayer.sentMessages, or
 * pumps the main looper for a fixed time with idle, since posted callbacks run only while that
 * looper is idled. playGuestQuickStart clicks through the login screens and hands each screen's
 * result back to the screen that started it.
 */
package com.pelvero.jz3d.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvero.jz3d.GYMainActivity;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.unity3d.player.UnityPlayer;
import com.velvonex.sdk.core.R;
import com.velvonex.stub.server.SdkServer;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the game's side of the wrapper, run on Robolectric as the Android host with the SDK
 * server stand-in on this machine. It calls the wrapper's entry methods as the Unity scripts do
 * (initSDK, login, role report, purchase, logout), plays the player's taps on the login screens,
 * and prints each message the wrapper sends back to the game (the Unity stand-in prints them).
 */
public class GameExample {

    public static void main(String[] args) throws Exception {
        // The name Android's runtime gives its VM: Retrofit then hands replies to the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        // The runner reports an exception thrown by play as a failure on this notifier instead of
        // throwing it, so without this listener a failed run would still exit with 0.
        RunNotifier notifier = new RunNotifier();
        notifier.addListener(new RunListener() {
            @Override
            public void testFailure(Failure failure) {
                failure.getException().printStackTrace();
                System.exit(1);
            }
        });
        new Host().run(notifier);
        // System.exit ends the process even while non-daemon threads are still alive, which a
        // plain return from main would wait for.
        System.exit(0);
    }

    /** Runs {@link #play()} inside Robolectric's Android sandbox. */
    public static class Host extends RobolectricTestRunner {
        public Host() throws InitializationError {
            super(GameExample.class);
        }

        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            try {
                // getMethod finds only public methods, so play must stay public and keep this
                // name, or construction fails with IllegalStateException.
                return Collections.singletonList(new FrameworkMethod(GameExample.class.getMethod("play")));
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void validateInstanceMethods(List<Throwable> errors) {
        }

        /**
         * Robolectric runs the method through a second runner built on the sandboxed copy of the
         * class, and that runner validates again, so it skips the checks too.
         */
        @Override
        protected HelperTestRunner getHelperTestRunner(Class<?> sandboxedClass) throws InitializationError {
            return new HelperTestRunner(sandboxedClass) {
                @Override
                protected void validateInstanceMethods(List<Throwable> errors) {
                }
            };
        }
    }

    public void play() throws Exception {
        // A relative path, resolved against the working directory, so the program must start in
        // the folder that holds src/main.
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("src/main/assets/velvonex_config.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // URI.getPort gives -1 when base_url names no port, so the config must state one.
        SdkServer server = SdkServer.start(java.net.URI.create(config.get("base_url").getAsString()).getPort(),
                config.get("pay_sign").getAsString());
        try {
            // setup drives the activity through create, start and resume before any SDK call is
            // made.
            GYMainActivity game = Robolectric.buildActivity(GYMainActivity.class).setup().get();
            SdkApiBase api = SdkApiBase.getInstance();

            System.out.println("game: initSDK");
            api.initSDK();
            // Polls for up to 15 seconds until OnInit has arrived; its body is not checked.
            await(() -> received("OnInit") != null);

            System.out.println("game: login");
            api.login();
            playGuestQuickStart(game);
            // The OnLogin body must hold a phpReqParams object; if it is missing, getAsJsonObject
            // gives null and the next line throws NullPointerException.
            JsonObject params = JsonParser.parseString(await(() -> received("OnLogin") != null)
                    ? received("OnLogin") : "{}").getAsJsonObject().getAsJsonObject("phpReqParams");
            String session = params.get("session_id").getAsString();
            String uid = server.sessionToUid(session);
            System.out.println("game server: session " + session + " is uid " + uid);
            // The uid and session from the login are joined into the JSON as loginInfo; for uid
            // "u1" and session "s1" it begins {"loginInfo":{"uid":"u1","token":"s1"}.
            api.extraAPI(103, "{\"loginInfo\":{\"uid\":\"" + uid + "\",\"token\":\"" + session
                    + "\"},\"jsonInfo\":{\"content\":{\"data\":{\"user_name\":\"player\"}}}}");
            // No reply message is awaited for this call, so the main looper is pumped for about a
            // second to let its callbacks run.
            idle(1000);

            System.out.println("game: role report (enter game)");
            api.extraAPI(101, "{\"uServerId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                    + "\"roleLevel\":\"1\",\"vipLevel\":\"0\",\"roleCreateTime\":\"0\",\"serverTime\":\"0\","
                    + "\"remainGold\":\"0\",\"remainGoldBind\":\"0\"}");
            idle(1000);

            System.out.println("game: price list");
            api.extraAPI(2005, "{\"productIds\":[\"gem_60\"]}");
            idle(1000);

            System.out.println("game: purchase (the store stand-in answers unpaid: this purchase does not go through)");
            api.purchase("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"1\",\"orderId\":\"game-order-1\","
                    + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productDesc\":\"60 gems\",\"payMoney\":99,"
                    + "\"productCount\":1,\"roleLevel\":1,\"notifyURL\":\"http://127.0.0.1/notify\"}");
            // Seven seconds of pumping, again with no message awaited, give the purchase flow time
            // to end before logout.
            idle(7000);

            System.out.println("game: logout");
            api.logout();
            await(() -> received("OnLogout") != null);
        } finally {
            server.stop();
        }
    }

    /** The player on the login screens: accepts the agreement, then taps guest quick start and saves. */
    private static void playGuestQuickStart(Activity game) {
        // The login call left a started screen recorded on the game's shadow; its intent names the
        // first screen's class.
        Intent first = started(game).intent;
        Activity agreement = Robolectric.buildActivity(classOf(first), first).setup().get();
        agreement.findViewById(R.id.jh_confirm).performClick();
        Activity index = next(agreement);
        index.findViewById(R.id.jh_fastlogin_btn).performClick();
        // The click starts the next screen asynchronously, so the code waits until a start is
        // recorded before taking it.
        await(() -> shadowOf(index).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult memoryIntent = started(index);
        Activity memory = Robolectric.buildActivity(classOf(memoryIntent.intent), memoryIntent.intent).setup().get();
        memory.findViewById(R.id.jh_screen_shots).performClick();
        await(memory::isFinishing);
        // Results are not passed between separately built activities, so the memory screen's
        // result code and intent are handed to index against the intent that started it.
        shadowOf(index).receiveResult(memoryIntent.intent, shadowOf(memory).getResultCode(), shadowOf(memory).getResultIntent());
        await(index::isFinishing);
        // The game started the first screen, so index's result, the last in the chain, is matched
        // to that first intent.
        shadowOf(game).receiveResult(first, shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());
    }

    private static Activity next(Activity from) {
        Intent intent = started(from).intent;
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** The next screen started (the host records every start, with or without a request code). */
    private static ShadowActivity.IntentForResult started(Activity from) {
        // Both recorded lists get every start, so both are popped to keep them in step; otherwise
        // the plain list would return this older start later.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name an explicit component; for an implicit one getComponent gives
            // null and this throws NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last message the wrapper sent to the game under this name, or null. */
    private static String received(String method) {
        String found = null;
        // The list's monitor is held while scanning, so a write that locks the same list cannot
        // change it in the middle of the loop.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                // Keeps scanning after a match, so a message sent twice yields the latest body,
                // m[2], matched on the name in m[1].
                if (m[1].equals(method)) found = m[2];
            }
        }
        return found;
    }

    private static boolean await(BooleanSupplier condition) {
        // Polls about every 20 ms for up to 15 seconds, then checks once more, so a condition that
        // turns true on the last pump still passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle(20);
        if (!condition.getAsBoolean()) throw new IllegalStateException("the game waited in vain");
        // Always true when it returns, so the call can sit inside an expression as in the OnLogin
        // wait.
        return true;
    }

    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so idle(0) still runs one pass; each pass runs every task due on the main
        // looper, then sleeps 20 ms so other threads can post more.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
