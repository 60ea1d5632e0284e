/*
 * Base class for the SDK's Robolectric tests. Once per class it starts the local SDK server on the
 * port taken from base_url in the app's config asset. Its helpers pump the main looper while
 * waiting for asynchronous replies, count messages sent to the game, start the game activity with
 * SDK initialisation, and log a new guest in end to end. The server, the recorded messages and the
 * toast are static and outlive single tests, so callers count relative to a value taken
 * beforehand.
 */
package com.velvonex.testing;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelvero.jz3d.GYMainActivity;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.velvonex.stub.server.SdkServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs a test class under Robolectric with the stand-in SDK server on the address the settings name. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * Shared by every test of a class and replaced whenever startServer runs; FloatViewTest calls
     * it to restart mid-test.
     */
    protected static SdkServer server;

    static {
        // The name Android's runtime gives its VM: Retrofit then hands replies to the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("src/main/assets/velvonex_config.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the port of base_url is used; pay_sign goes to the server so its signature checks
        // agree with the SDK's.
        int port = java.net.URI.create(config.get("base_url").getAsString()).getPort();
        server = SdkServer.start(port, config.get("pay_sign").getAsString());
    }

    @Before
    public void newToast() {
        // ToastUtil keeps one Toast, which Robolectric would count in the Application of an earlier test.
        ReflectionHelpers.setStaticField(ToastUtil.class, "mToast", null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; replies arrive from the server on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is ten seconds of wall time. Each round idles the main looper, then sleeps 20
        // ms so server threads can post their replies.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a condition met right at the deadline still passes;
        // a miss fails with the given name.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets ms pass while the main looper runs. */
    protected static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        // A pause longer than 10000 ms fails the test, because waitFor gives up after ten seconds.
        waitFor("pause", () -> System.currentTimeMillis() >= end);
    }

    /** The messages the wrapper sent to the game with the given name. */
    protected static long sent(String method) {
        // Element 1 of each recorded message is the method name. The list is never cleared here,
        // so counts span earlier tests.
        return UnityPlayer.sentMessages.stream().filter(m -> m[1].equals(method)).count();
    }

    /** Launches the game activity and initialises the SDK through the wrapper, as the game does. */
    protected static GYMainActivity startGame() {
        GYMainActivity activity = Robolectric.buildActivity(GYMainActivity.class).setup().get();
        // Taken before initSDK, so an OnInit left over from an earlier test cannot satisfy the
        // wait.
        long before = sent("OnInit");
        SdkApiBase.getInstance().initSDK();
        waitFor("OnInit", () -> sent("OnInit") > before);
        return activity;
    }

    /**
     * Starts the game and logs a new guest in: a server-issued guest is authorised through the
     * SDK's own requests, and the game then reports the user (wrapper flag 103). Returns the uid.
     */
    protected static String logIn() {
        startGame();
        AtomicReference<Account> guest = new AtomicReference<>();
        // The server first issues a guest account with a user name and password.
        VelvonexHttpHelper.getInstance().guestLogin(new Model(), (code, result) -> guest.set(result.getAccount()));
        waitFor("randomUser", () -> guest.get() != null);
        Model model = new Model();
        model.getUser().setUser_from("tourist");
        model.getUser().setUser_type(1);
        model.getUser().setNick_name(guest.get().getUserName());
        model.getUser().setUser_name(guest.get().getUserName());
        // The guest password is hashed with generatePassword, just as the SDK hashes passwords it
        // sends.
        model.getUser().setPassword(StringUtil.generatePassword(guest.get().getPassword()));
        AtomicReference<Account> account = new AtomicReference<>();
        VelvonexHttpHelper.getInstance().login(model, (code, result) -> account.set(result.getAccount()));
        waitFor("authorize", () -> account.get() != null);
        String session = account.get().getTempToken();
        // The login's temp token is the session, and the server maps it back to the uid it issued.
        String uid = server.sessionToUid(session);
        SdkApiBase.getInstance().extraAPI(103, "{\"loginInfo\":{\"uid\":\"" + uid + "\",\"token\":\"" + session
                + "\"},\"jsonInfo\":{\"content\":{\"data\":{\"user_name\":\"" + guest.get().getUserName() + "\"}}}}");
        // Requires that exact uid, so a user left from an earlier test does not end the wait.
        waitFor("onLoginRsp", () -> AccountManager.newInstance().getUser() != null
                && uid.equals(AccountManager.newInstance().getUser().getUid()));
        return uid;
    }
}
