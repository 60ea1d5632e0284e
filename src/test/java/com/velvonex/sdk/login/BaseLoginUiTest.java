/*
 * Drives the SDK's login screens end to end under Robolectric. The game activity asks for login,
 * each following screen is created from the intent the previous one started, and results are
 * handed back by hand. Assertions then read the OnLogin message, the account store and the test
 * server. The static fields carry state between helpers and across tests: game and request name
 * where results return, started holds the latest start taken off a screen, and lastLogin spaces
 * login calls. Call ready() or indexScreen() before openLogin, because openLogin reads game; next
 * and provider overwrite started, so read it before the next start.
 */
package com.velvonex.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.unity3d.player.UnityPlayer;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.account.AccountIndexActivity;
import com.velvonex.sdk.ui.account.AccountMemoryActivity;
import com.velvonex.sdk.ui.account.IndexProtocolActivity;
import com.velvonex.testing.SdkTest;

import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.ui.account.AccountAutoLoginActivity;
import com.velvonex.sdk.ui.account.UserProtocolActivity;
import com.velvonex.sdk.ui.widget.AutoLoginDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guest, saved-account, Facebook and Google logins, run from the game wrapper through the SDK's login screens. */
public class BaseLoginUiTest extends SdkTest {

    /** The activity the SDK opens its screens from, and its 332 request for the login UI. */
    public static Activity game;
    /**
     * Set by openLogin from the 332 start; finishToGame and the 336 hand-back deliver results
     * against it, so it must come from the most recent openLogin.
     */
    public static Intent request;
    /**
     * Overwritten by every startedFrom call, including those made by next and provider; the guest
     * test relies on it still holding the memory screen's start when it hands that result to the
     * index screen.
     */
    public static ShadowActivity.IntentForResult started;
    /** Codes that VelvonexSDK.login callbacks received, in order. */
    public static final List<Integer> codes = new CopyOnWriteArrayList<>();
    /**
     * Static, so it carries over between tests in the same class loader; the 336 path also sets it
     * so a later callLogin stays clear of that reopen.
     */
    private static long lastLogin;
    /**
     * Stays true for later tests once set, so only the first ready() pays for the last-account
     * wait.
     */
    private static boolean settled;

    /** Starts the game; the first time, also lets the SDK's start-up lookup of the last account finish. */
    public static void ready() {
        // startGame comes from SdkTest; game is replaced on every call, so the helpers below
        // always address the latest game activity.
        game = startGame();
        if (!settled) {
            waitFor("last account lookup", () -> AccountManager.newInstance().getAccount() != null);
            settled = true;
        }
    }

    /** The game calls the wrapper's login(), or VelvonexSDK.login with a recording callback; returns the first screen. */
    public static Activity openLogin(boolean throughWrapper) {
        callLogin(throughWrapper);
        Activity first = next(game);
        // The login UI must be started for 332; request is taken from this same start so
        // finishToGame returns results against the matching intent.
        assertEquals(332, started.requestCode);
        request = started.intent;
        return first;
    }

    private static void callLogin(boolean throughWrapper) {
        // BaseLoginUi drops a second login() within 1000 ms; the game's calls are further apart.
        long wait = lastLogin + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            sleep(wait);
        }
        lastLogin = System.currentTimeMillis();
        // getNextStartedActivityForResult removes what it returns, so this empty loop drains old
        // starts and the first screen next() picks is the one this login opens.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // screens started before this login
        }
        // Only the direct VelvonexSDK.login path records codes; the wrapper path reports to the
        // game through UnityPlayer messages instead.
        if (throughWrapper) {
            SdkApiBase.getInstance().login();
        } else {
            VelvonexSDK.newInstance().login((code, result) -> codes.add(code));
        }
    }

    /** The index screen: agreement accepted, no saved account. */
    public static Activity indexScreen() {
        ready();
        // Accepting the agreement makes the UI skip IndexProtocolActivity, and clearing saved
        // users keeps it from opening AccountAutoLoginActivity, so the index screen comes first.
        AccountManager.newInstance().confirmProtocol();
        AccountManager.newInstance().clearAllUserInfo();
        Activity index = openLogin(true);
        assertTrue(index instanceof AccountIndexActivity);
        return index;
    }

    /** Creates the screen an intent names, as Android would. */
    public static Activity create(Intent intent) {
        try {
            // The intent needs an explicit component or getComponent() returns null here; setup()
            // runs the screen through create, start and resume so its views can be clicked.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A screen class that cannot be found becomes a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The next screen the given one started, created; its start is kept in started. */
    public static Activity next(Activity from) {
        return create(startedFrom(from).intent);
    }

    /** The next start (intent and request code) of the given screen, e.g. a provider's sign-in screen. */
    public static ShadowActivity.IntentForResult startedFrom(Activity from) {
        // Peeks so waiting does not consume the start; the next line removes it only once it is
        // queued.
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        started = shadowOf(from).getNextStartedActivityForResult();
        return started;
    }

    /** Hands the result the finished last screen set back to the game activity, as Android does for 332. */
    public static void finishToGame(Activity screen) {
        assertTrue(screen.isFinishing());
        // The isFinishing check makes sure the screen has called finish and set its result before
        // its code and data are replayed to the game.
        shadowOf(game).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The OnLogin payload last sent to the game. */
    static JSONObject lastOnLogin() throws Exception {
        // Keeps the last message whose method (m[1]) is OnLogin and its payload (m[2]); with none,
        // msg stays null and the JSONObject constructor throws.
        String msg = null;
        for (String[] m : UnityPlayer.sentMessages) {
            if (m[1].equals("OnLogin")) {
                msg = m[2];
            }
        }
        return new JSONObject(msg);
    }

    /** Taps a provider button on the index screen and the provider's screen answers resultCode; returns its request code. */
    static int provider(Activity index, int button, int resultCode) {
        // The click starts the provider's activity from the index screen; its request code is read
        // before receiveResult replays the given result with an empty Intent.
        index.findViewById(button).performClick();
        int requestCode = startedFrom(index).requestCode;
        shadowOf(index).receiveResult(started.intent, resultCode, new Intent());
        // Idling the main looper lets the SDK handle the result before the caller checks toasts or
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return requestCode;
    }

    /** Waits until the screen ends the login, hands its result to the game and the game gets OnLogin. */
    public static void loginEnds(Activity screen) {
        // The count is taken before waiting, so the last wait needs an OnLogin sent after this
        // call, not one from an earlier login.
        long logins = sent("OnLogin");
        waitFor("authorize", screen::isFinishing);
        finishToGame(screen);
        waitFor("OnLogin", () -> sent("OnLogin") > logins);
    }

    /** The game reports the logged-in user (wrapper flag 103), as after OnLogin. */
    static void report(String session, String name) {
        // Session and name go into the JSON text unescaped, so they must contain no quote or
        // backslash; the uid comes from the test server's session mapping.
        SdkApiBase.getInstance().extraAPI(103, "{\"loginInfo\":{\"uid\":\"" + server.sessionToUid(session) + "\",\"token\":\""
                + session + "\"},\"jsonInfo\":{\"content\":{\"data\":{\"user_name\":\"" + name + "\"}}}}");
    }

    /** The saved accounts the SDK sent with setTokenByAndroid, read back the way a fresh install does. */
    static String deviceAccounts() {
        AtomicReference<String> data = new AtomicReference<>();
        // getAccount answers through its callback; the reference is polled until the text is set,
        // then decoded as single-line Base64 (NO_WRAP).
        VelvonexHttpHelper.getInstance().getAccount((code, text) -> data.set(text));
        waitFor("getTokenByAndroid", () -> data.get() != null);
        return new String(Base64.decode(data.get(), Base64.NO_WRAP));
    }

    static String session() {
        // Throws NullPointerException when no account is saved, so it is only called after a login
        // has stored one.
        return AccountManager.newInstance().getAccount().getTempToken();
    }

    @Test
    public void firstLoginAcceptsTheAgreementStartsAsGuestAndTheGameReportsTheUser() throws Exception {
        ready();
        // the agreement is not yet accepted
        Activity protocol = openLogin(true);
        assertTrue(protocol instanceof IndexProtocolActivity);
        // The agreement screen handles the back key itself, as onKeyDown returns true.
        assertTrue(protocol.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        protocol.findViewById(R.id.jh_left_protocol_btn).performClick();
        // Opening the full terms starts UserProtocolActivity; taking that start off the queue here
        // keeps next(protocol) from picking it.
        assertEquals(UserProtocolActivity.class.getName(), shadowOf(protocol).getNextStartedActivityForResult().intent.getComponent().getClassName());
        protocol.findViewById(R.id.jh_confirm).performClick();
        assertTrue(AccountManager.newInstance().isUserConfirmProtocol());
        Activity index = next(protocol);
        assertTrue(index instanceof AccountIndexActivity);

        // guest quick start
        index.findViewById(R.id.jh_fastlogin_btn).performClick();
        // The quick-start button is disabled right after the tap, so a second tap cannot begin
        // another guest login.
        assertFalse(index.findViewById(R.id.jh_fastlogin_btn).isEnabled());
        Activity memory = next(index);
        assertTrue(memory instanceof AccountMemoryActivity);
        memory.findViewById(R.id.jh_screen_shots).performClick();
        waitFor("memory screen closes", memory::isFinishing);
        // The memory screen closes itself with 333; that result is handed to the index screen
        // against the intent in started, which next(index) set.
        assertEquals(333, shadowOf(memory).getResultCode());
        shadowOf(index).receiveResult(started.intent, 333, shadowOf(memory).getResultIntent());
        loginEnds(index);
        JSONObject onLogin = lastOnLogin();
        assertEquals("gyLogin", onLogin.getString("url_type"));
        assertEquals("1001", onLogin.getJSONObject("phpReqParams").getString("app_id"));
        // session_id in the OnLogin payload must equal the temp token of the account stored
        // locally.
        assertEquals(session(), onLogin.getJSONObject("phpReqParams").getString("session_id"));
        String uid = server.sessionToUid(session());
        assertNotNull(uid);
        String guest = AccountManager.newInstance().getAccount().getUserName();

        // the game reports the user: VIP info, welcome banner, login event, the saved accounts sent to the server
        server.setVip(uid, true);
        // The event count and latest dialog are captured first, so the waits below only see what
        // report caused.
        int events = server.events().size();
        Dialog before = ShadowDialog.getLatestDialog();
        report(session(), guest);
        waitFor("welcome banner", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
        assertEquals(uid, AccountManager.newInstance().getUser().getUid());
        assertTrue(AccountManager.newInstance().isVip());
        waitFor("login event", () -> server.events().subList(events, server.events().size()).toString().contains("\"event\":\"login\""));
        // The saved-account upload is polled for up to 5 s; the assert after the loop fails if the
        // guest never appears.
        long end = System.currentTimeMillis() + 5000;
        while (!deviceAccounts().contains(guest) && System.currentTimeMillis() < end) {
            sleep(100);
        }
        assertTrue(deviceAccounts().contains(guest));
    }

    @Test
    public void savedAccountLogsInAgainWithTheWelcomeBanner() throws Exception {
        ready();
        logIn();
        String name = AccountManager.newInstance().getAccount().getNickName();
        // Accepting the agreement makes the saved account go straight to AccountAutoLoginActivity.
        AccountManager.newInstance().confirmProtocol();
        long logins = sent("OnLogin");
        Activity auto = openLogin(false);
        assertTrue(auto instanceof AccountAutoLoginActivity);
        waitFor("authorize", auto::isFinishing);
        // Cleared after the screen finished but before its result reaches the game, so codes holds
        // only what finishToGame causes; codes is static and shared with other tests.
        codes.clear();
        finishToGame(auto);
        assertEquals(Arrays.asList(0), codes);
        Dialog before = ShadowDialog.getLatestDialog();
        report(session(), name);
        waitFor("welcome banner", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
        Dialog banner = ShadowDialog.getLatestDialog();
        TextView text = banner.findViewById(R.id.jh_account_tv);
        assertEquals(name + game.getString(R.string.jh_welcome_to_the_game), text.getText().toString());
        // the banner closes by itself after about 3 s and reports 15
        waitFor("banner closes", () -> !banner.isShowing());
        waitFor("code 15", () -> codes.contains(15));
        // The banner's close reports 15 through the callback only; no further OnLogin is sent.
        assertEquals(logins, sent("OnLogin"));

        // a saved account without a nickname is given up at once (336) and the login UI reopens
        AccountManager.newInstance().getAccount().setNickName("");
        Activity cancelled = openLogin(false);
        assertTrue(cancelled instanceof AccountAutoLoginActivity);
        assertTrue(cancelled.isFinishing());
        assertEquals(336, shadowOf(cancelled).getResultCode());
        // and no login is replayed for it, whose reply would turn the 336 into a login
        pause(1000); // a login reply's time
        assertEquals(336, shadowOf(cancelled).getResultCode());
        // Giving up the account also removes it from AccountManager.
        assertNull(AccountManager.newInstance().getAccount());
        // Handing 336 to the game reopens the login UI outside callLogin, so lastLogin is set by
        // hand; with no saved account the reopened screen is the index.
        shadowOf(game).receiveResult(request, 336, shadowOf(cancelled).getResultIntent());
        lastLogin = System.currentTimeMillis();
        assertTrue(next(game) instanceof AccountIndexActivity);
    }

    @Test
    public void secondLoginWithinASecondIsDropped() {
        ready();
        AccountManager.newInstance().confirmProtocol();
        // callLogin spaces the first call from earlier logins; the second follows at once, inside
        // the 1 000 ms window, so after idling exactly one start is queued on the game.
        callLogin(false);
        VelvonexSDK.newInstance().login((code, result) -> codes.add(code));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void facebookLoginCancelledThenSignedIn() throws Exception {
        Activity index = indexScreen();
        LoginManager.setTestUser("fb-1001", "Fb Player", "fb-token-1001");
        // provider returns the request code the Facebook screen was started with; it must be
        // Facebook's login offset for the callback manager to route the result.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                provider(index, R.id.jh_facebook_btn, Activity.RESULT_CANCELED));
        assertEquals("facebook login cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());

        provider(index, R.id.jh_facebook_btn, Activity.RESULT_OK);
        loginEnds(index);
        // After the Facebook sign-in, the stored account has user type 2 and the test user's id as
        // its open id.
        assertEquals(2, AccountManager.newInstance().getAccount().getUserType().intValue());
        assertEquals("fb-1001", AccountManager.newInstance().getAccount().getOpenId());
        assertNotNull(server.sessionToUid(lastOnLogin().getJSONObject("phpReqParams").getString("session_id")));
    }

    @Test
    public void googleLoginFailsThenSignsIn() {
        Activity index = indexScreen();
        // With no test account, a cancelled result shows a toast naming SIGN_IN_CANCELLED and the
        // index screen stays open.
        GoogleSignIn.clearTestAccount();
        assertEquals(10018, provider(index, R.id.jh_google_btn, Activity.RESULT_CANCELED));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("SIGN_IN_CANCELLED"));
        assertFalse(index.isFinishing());

        GoogleSignIn.setTestAccount("g-2002", "player@gmail.com", "G Player");
        provider(index, R.id.jh_google_btn, Activity.RESULT_OK);
        loginEnds(index);
        // After the Google sign-in, the stored account has user type 3 and the test account's id
        // as its open id.
        assertEquals(3, AccountManager.newInstance().getAccount().getUserType().intValue());
        assertEquals("g-2002", AccountManager.newInstance().getAccount().getOpenId());
    }
}
