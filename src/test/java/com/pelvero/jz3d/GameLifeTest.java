/*
 * Tests that drive the game activity and the SDK through the SdkApiBase wrapper, then check what
 * reaches the outside. The records checked are messages in UnityPlayer.sentMessages, events logged
 * through AppsFlyerLib and FirebaseAnalytics, JSON events collected by server, started activities,
 * dialogs and toasts. The helpers at the top read those records; server, waitFor, startGame, logIn
 * and sent come from SdkTest. Many checks count the records before an action and compare
 * afterwards, because a record list may already hold earlier entries. Ids built from
 * System.nanoTime keep each test's role, player or URL apart from earlier ones.
 */
package com.pelvero.jz3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.pelvero.jz3d.camera.CameraManager;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.unity3d.player.UnityPlayer;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.facebook.FacebookShare;
import com.velvonex.sdk.social.FacebookShareParams;
import com.velvonex.sdk.utils.EmuCheckUtil;
import com.velvonex.testing.SdkTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, logout, exit, role reports, events, social and push, driven through the wrapper. */
public class GameLifeTest extends SdkTest {

    /**
     * Role report template for extraAPI; %s takes a fresh role id. All ten fields are filled
     * because a report without vipLevel sends nothing, as roleReportsReachTheServer shows.
     */
    private static final String ROLE = "{\"uServerId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"%s\",\"roleName\":\"Hero\","
            + "\"roleLevel\":\"7\",\"vipLevel\":\"0\",\"roleCreateTime\":\"1\",\"serverTime\":\"2\",\"remainGold\":\"3\",\"remainGoldBind\":\"4\"}";

    private static SdkApiBase wrapper() {
        return SdkApiBase.getInstance();
    }

    /** The next screen the activity started for the given request code, skipping any others. */
    private static Intent startedForResult(ShadowActivity shadow, int requestCode) {
        // A one-element array lets the lambda store the match, since a lambda can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitFor("screen for request " + requestCode, () -> {
            ShadowActivity.IntentForResult next;
            // Drains queued starts until one with the wanted request code appears; starts for
            // other codes are consumed and lost to later calls.
            while (found[0] == null && (next = shadow.getNextStartedActivityForResult()) != null) {
                if (next.requestCode == requestCode) {
                    found[0] = next.intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String lastMessage(String method) {
        String last = null;
        // Iterates over a copy so that additions during the scan cannot throw; m[1] is compared
        // with the method name, m[2] is kept, and the last match wins.
        for (String[] m : new ArrayList<>(UnityPlayer.sentMessages)) {
            if (m[1].equals(method)) {
                last = m[2];
            }
        }
        return last;
    }

    private static List<JsonObject> serverEvents(String endpoint, String event) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : server.events()) {
            // A null event matches every event at the endpoint. Otherwise analysis_data.event must
            // equal it, and an entry without that key is compared with null and skipped.
            if (e.get("endpoint").getAsString().equals(endpoint) && (event == null
                    || event.equals(e.getAsJsonObject("analysis_data").has("event")
                    ? e.getAsJsonObject("analysis_data").get("event").getAsString() : null))) {
                found.add(e);
            }
        }
        return found;
    }

    private static long afEvents(String name) {
        // Each logged entry maps an event name to its parameter map; only the names are counted.
        return AppsFlyerLib.getLoggedEvents().stream().filter(e -> e.getKey().equals(name)).count();
    }

    private static long faEvents(String name) {
        return FirebaseAnalytics.getLoggedEvents().stream().filter(e -> e.getKey().equals(name)).count();
    }

    /** Lets a browser handle the given address, as a device with a browser does. */
    private static void installBrowserFor(String url) {
        // Registers a resolvable activity for an ACTION_VIEW intent with exactly this URL, so a
        // view request for it has a handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.Main";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private static Intent nextBrowser() {
        Intent next;
        // Consumes started activities until the first ACTION_VIEW one; other starts are discarded,
        // and null means no browser start was queued.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    // The game activity's onCreate starts push registration and the device checks.
    @Test
    public void gameStartRegistersPushAndRunsDeviceChecks() {
        // Counting first lets index before pick out the firebase_log event that this start
        // produced.
        long before = serverEvents("firebase_log", null).size();
        startGame();
        waitFor("firebase_log", () -> serverEvents("firebase_log", null).size() > before);
        JsonObject firebase = serverEvents("firebase_log", null).get((int) before)
                .getAsJsonObject("firebase");
        assertEquals("login_before", firebase.get("action").getAsString());
        // The push token must begin with the instance id followed by a colon.
        assertTrue(firebase.get("push_token").getAsString().startsWith(firebase.get("instance_id").getAsString() + ":"));
        waitFor("device checks", () -> afEvents("hwsdk_simulator") > 0 && afEvents("hwsdk_android_ext") > 0);
        // The eth0 flag is true, like the other emulator flags, when eth0 is there.
        JSONObject checks = (JSONObject) AppsFlyerLib.getLoggedEvents().stream()
                .filter(e -> e.getKey().equals("hwsdk_simulator")).findFirst().get().getValue().get("custom_field");
        // The expected value comes from the probe itself, so the check holds whether or not the
        // test host has eth0.
        assertEquals(EmuCheckUtil.hasEth0Interface(), checks.optBoolean("simulator_eth0"));
        // Built-in funnel events go to AppsFlyer with the four blocks.
        Map<String, Object> init = AppsFlyerLib.getLoggedEvents().stream()
                .filter(e -> e.getKey().equals("hwsdk_init_result")).findFirst().get().getValue();
        assertTrue(init.keySet().containsAll(Arrays.asList("center", "device", "data", "custom_field")));
        // The init result event must go to AppsFlyer only and never to Firebase.
        assertEquals(0, faEvents("hwsdk_init_result"));
    }

    // A repeat init answers at once, without a request; a null activity throws.
    @Test
    public void repeatInitAnswersAlreadyInit() {
        GYMainActivity game = startGame();
        List<String> answers = new ArrayList<>();
        // startGame has already initialised the SDK, so this call answers at once with code 100.
        VelvonexSDK.newInstance().init(game, 2, (code, result) -> answers.add(code + " " + result.getMessage()));
        assertEquals("100 VelvonexSDK is already init", answers.get(0));
        try {
            // The null activity throws before the callback runs, which is why only one answer is
            // recorded.
            VelvonexSDK.newInstance().init(null, 2, (code, result) -> answers.add("called"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("VelvonexSDK init fail,context can not be null", e.getMessage());
        }
        assertEquals(1, answers.size());
    }

    // Logout through the wrapper clears the player and tells the game.
    @Test
    public void logoutSendsOnLogout() {
        logIn();
        // The count of earlier OnLogout messages means exactly one new message must follow the
        // logout.
        long before = sent("OnLogout");
        wrapper().logout();
        assertEquals(before + 1, sent("OnLogout"));
        assertNull(AccountManager.newInstance().getUser());
        assertNull(AccountManager.newInstance().getAccount());
        try {
            // A null callback is refused with a RuntimeException rather than ignored.
            VelvonexSDK.newInstance().logout(null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("ApiCallBack can not be null.", e.getMessage());
        }
    }

    // The exit dialog; cancel and back leave the game running (15), confirm answers 14.
    @Test
    public void exitDialogCancelBackAndConfirm() {
        GYMainActivity game = startGame();
        wrapper().exitGame();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog and leaves the activity running.
        dialog.findViewById(R.id.jh_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        List<Integer> codes = new ArrayList<>();
        // From here the SDK's exit is called directly so the codes can be captured: the back key
        // gives 15 like cancel, and confirm gives 14.
        VelvonexSDK.newInstance().exit((code, data) -> codes.add(code));
        dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        VelvonexSDK.newInstance().exit((code, data) -> codes.add(code));
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_exit_confirm).performClick();
        assertEquals(Arrays.asList(15, 14), codes);
    }

    // Wrapper flags 100, 101, 102 report the role; a missing key sends nothing.
    @Test
    public void roleReportsReachTheServer() {
        logIn();
        String roleId = "r" + System.nanoTime();
        // The three flags produce the create_role, enter_game and role_update log events that the
        // loop below checks.
        wrapper().extraAPI(100, String.format(ROLE, roleId));
        wrapper().extraAPI(101, String.format(ROLE, roleId));
        wrapper().extraAPI(102, String.format(ROLE, roleId));
        // Waits until exactly three server events carry this role id, one for each flag.
        waitFor("role events", () -> server.events().stream().filter(e -> e.getAsJsonObject("role").has("role_id")
                && e.getAsJsonObject("role").get("role_id").getAsString().equals(roleId)).count() == 3);
        for (String event : new String[]{"create_role", "enter_game", "role_update"}) {
            // Takes the latest event of each name, since earlier tests may have sent the same
            // event name.
            JsonObject sent = serverEvents("log", event).get(serverEvents("log", event).size() - 1);
            assertEquals(roleId, sent.getAsJsonObject("role").get("role_id").getAsString());
            assertEquals("s1", sent.getAsJsonObject("role").get("role_server_id").getAsString());
        }
        assertEquals(roleId, AccountManager.newInstance().getRoleInfo().getRoleId());
        assertTrue(faEvents("enter_game") > 0 && faEvents("complete_create_role") > 0);

        int before = server.events().size();
        String other = "r" + System.nanoTime();
        // The same report without vipLevel, for a new role id.
        wrapper().extraAPI(101, String.format(ROLE, other).replace("\"vipLevel\":\"0\",", ""));
        waitFor("a moment", () -> true);
        // No event was added and the stored role is still the first one, so the incomplete report
        // was dropped entirely.
        assertEquals(before, server.events().size());
        assertEquals(roleId, AccountManager.newInstance().getRoleInfo().getRoleId());
    }

    // A custom event goes to AppsFlyer and Firebase; the comment events also to the server.
    @Test
    public void customEventsAreTracked() {
        startGame();
        long af = afEvents("level_up"), fa = faEvents("level_up");
        int logs = serverEvents("log", "comment_praise").size();
        // Flag 2000 forwards a named event; level_up is logged once to AppsFlyer and once to
        // Firebase before extraAPI returns.
        wrapper().extraAPI(2000, "{\"event\":\"level_up\"}");
        assertEquals(af + 1, afEvents("level_up"));
        assertEquals(fa + 1, faEvents("level_up"));
        wrapper().extraAPI(2000, "{\"event\":\"comment_praise\"}");
        // comment_praise also goes to the server log, which arrives later, hence the wait.
        waitFor("comment_praise log", () -> serverEvents("log", "comment_praise").size() == logs + 1);
        long purchases = afEvents("af_purchase");
        wrapper().extraAPI(2000, "{\"event\":\"af_purchase\"}");
        // af_purchase sent through this flag is not logged to AppsFlyer; the count stays the same.
        assertEquals(purchases, afEvents("af_purchase"));
    }

    // Facebook photo and link share answer the game with OnExtraAPI; empty image or link give 302.
    @Test
    public void facebookShareAnswersTheGame() {
        GYMainActivity game = startGame();
        ShadowActivity shadow = shadowOf(game);
        // The share dialog is set to succeed, and its result comes back under request code 1.
        ShareDialog.setTestOutcome(ShareDialog.OUTCOME_SUCCESS);
        wrapper().extraAPI(2001, "");
        shadow.receiveResult(startedForResult(shadow, 1), Activity.RESULT_OK, new Intent());
        // Flag 2001 with empty data is answered through OnExtraAPI with result true.
        assertEquals("{\"flag\":2001,\"result\":true}", lastMessage("OnExtraAPI"));

        ShareDialog.setTestOutcome(ShareDialog.OUTCOME_CANCEL);
        // A cancelled link share shows the given URL and then answers result false.
        wrapper().extraAPI(2004, "{\"url\":\"https://www.example.com/game\"}");
        List<?> shown = ShareDialog.getShownContents();
        assertEquals("https://www.example.com/game",
                ((ShareLinkContent) shown.get(shown.size() - 1)).getContentUrl().toString());
        shadow.receiveResult(startedForResult(shadow, 1), Activity.RESULT_OK, new Intent());
        assertEquals("{\"flag\":2004,\"result\":false}", lastMessage("OnExtraAPI"));

        List<String> answers = new ArrayList<>();
        // Empty image bytes and an empty link are both refused with code 302 through the callback,
        // and no dialog is involved.
        VelvonexSDK.newInstance().share(FacebookShareParams.create().setBitmapByte(new byte[0]),
                (code, data) -> answers.add(code + " " + data));
        FacebookShare.getInstance().shareLink(game, "", null, (code, data) -> answers.add(code + " " + data));
        assertEquals(Arrays.asList("302 研发传入图片数组异常:[]", "302 contentUrl 不能为空"), answers);
    }

    // The Kakao and Twitter modules are absent, so both answer "share sdk null".
    @Test
    public void kakaoAndTwitterShareAnswerShareSdkNull() {
        startGame();
        // Flag 4002 answers retCode 1 through OnExtraAPI, while flag 3002 only shows a fail toast.
        wrapper().extraAPI(4002, "{\"kakaoId\":\"1001\"}");
        assertEquals("{\"flag\":4002,\"retCode\":1,\"s\":\"share sdk null\"}", lastMessage("OnExtraAPI"));
        wrapper().extraAPI(3002, "");
        assertEquals("fail", ShadowToast.getTextOfLatestToast());
    }

    // An achievement unlocks after the sign-in screen and the games scope consent; a declined
    // consent is not asked again until the game tries once more.
    @Test
    public void achievementUnlocksAfterSignInAndConsent() {
        GYMainActivity game = startGame();
        ShadowActivity shadow = shadowOf(game);
        String player = "p" + System.nanoTime();
        // A unique account keeps an unlock left over from an earlier test from matching this
        // player.
        GoogleSignIn.setTestAccount(player, player + "@example.com", "Player");
        wrapper().extraAPI(2002, "{\"name\":\"ach_first\"}");
        // Request code 1000004 is the sign-in screen; 1000000, used next, is the scope consent.
        Intent signIn = startedForResult(shadow, 1000004);
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent());
        shadow.receiveResult(startedForResult(shadow, 1000000), Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the consent is declined, no further screen is started on its own.
        assertNull(shadow.getNextStartedActivityForResult());
        // A new attempt asks for consent again, and the achievement stays locked until the scope
        // is granted.
        wrapper().extraAPI(2002, "{\"name\":\"ach_first\"}");
        Intent consent = startedForResult(shadow, 1000000);
        assertFalse(AchievementsClient.isUnlocked(player, "ach_first"));
        // Granting the scope before the OK result lets the unlock go through.
        GoogleSignIn.grantTestScopes(Games.SCOPE_GAMES_LITE);
        shadow.receiveResult(consent, Activity.RESULT_OK, new Intent());
        waitFor("unlock", () -> AchievementsClient.isUnlocked(player, "ach_first"));

        // Flag 2003 opens the achievements screen with request code 0.
        wrapper().extraAPI(2003, "");
        Intent ui = startedForResult(shadow, 0);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", ui.getAction());
    }

    // A push tap with in_app_url opens the browser while the game runs; not logged in, it is ignored.
    @Test
    public void pushTapOpensTheBrowserWhileRunning() {
        String url = "https://www.example.com/event?id=" + System.nanoTime();
        installBrowserFor(url);
        logIn();
        GYMainActivity game = (GYMainActivity) UnityPlayer.currentActivity;
        // Drains any browser start left over from login, so the next check sees only the push.
        nextBrowser();
        Intent push = new Intent(game, GYMainActivity.class).putExtra("in_app_url", url);
        // A new intent carrying in_app_url opens that URL in the browser while the player is
        // logged in.
        game.onNewIntent(push);
        assertEquals(url, nextBrowser().getDataString());

        // A repeat init with the push intent as launch intent also opens it.
        game.setIntent(push);
        // A repeat init reads in_app_url from the launch intent as well.
        VelvonexSDK.newInstance().init(game, 2, (code, result) -> { });
        assertEquals(url, nextBrowser().getDataString());

        wrapper().logout();
        // After logout the same intent starts no browser.
        game.onNewIntent(push);
        assertNull(nextBrowser());
    }

    // Channel, channel variable and the account type.
    @Test
    public void channelAndUserType() {
        logIn();
        assertEquals("google", wrapper().getChannel());
        assertEquals("", wrapper().getChannelVar(1));
        assertEquals(1, VelvonexSDK.newInstance().getUserType());
        // An empty Account gives user type -1, and no account after logout gives -1 too.
        AccountManager.newInstance().setAccount(new Account());
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
        wrapper().logout();
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
    }

    // The album permission result in the game activity.
    @Test
    public void albumPermissionResult() {
        GYMainActivity game = startGame();
        String[] perms = {android.Manifest.permission.READ_MEDIA_IMAGES};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // A grant for request code 1 opens the album picker.
        game.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, startedForResult(shadowOf(game), CameraManager.REQUEST_CODE_ALBUM).getAction());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        game.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, the dialog's negative button asks for the permission again with request
        // code 1.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);

        game.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reference inequality shows that a new dialog was built, not the first one shown again.
        assertTrue(second != first);
        // The positive button opens this app's details page in system settings.
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
    }
}
