/*
 * Drives the SDK through its public entry points under Robolectric: the application start with its
 * active report and account restore, device UUIDs, share by server id, the chain of runtime
 * permission dialogs and the web page. The tests use what SdkTest provides: server, waitFor and
 * logIn. Server effects are checked by polling server.events(), since the SDK sends its requests
 * asynchronously. Steps inside a test depend on each other and must keep their order. For example,
 * the account restore works only because the earlier logIn backed the accounts up on the server.
 */
package com.velvonex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvero.jz3d.GYMainActivity;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.DaoHelper;
import com.velvonex.sdk.database.DaoSession;
import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.permissions.PermissionParams;
import com.velvonex.sdk.ui.account.H5Activity;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Application start, share by id, runtime permissions and web pages through VelvonexSDK's public calls. */
public class SdkLifeTest extends SdkTest {

    /**
     * Counts the log bodies whose analysis_data has event "active" and the given af_id. Limiting
     * the count to one af_id lets the test assert that exactly one report was made for this device
     * id.
     */
    private static long actives(String afId) {
        return server.events().stream().filter(e -> e.get("endpoint").getAsString().equals("log")
                && "active".equals(str(e.getAsJsonObject("analysis_data"), "event"))
                && afId.equals(str(e.getAsJsonObject("analysis_data"), "af_id"))).count();
    }

    /**
     * Returns null instead of throwing when the key is absent, so bodies without event or af_id
     * simply fail the equals checks in actives.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    // The application start (VelvonexApplication) reports active once, opens the DB once, and
    // restores the device's saved accounts from the server when the DB holds none.
    @Test
    public void applicationStartReportsActiveOnceAndRestoresAccounts() {
        Context app = RuntimeEnvironment.getApplication();
        String afId = SPUtil.getStringFromSharedPreferences("appsflyer_uid", "velvonex_file");
        // The id is read before this test calls the SDK, so the start already stored it; the dash
        // check confirms a real value rather than an empty one.
        assertTrue(afId.contains("-"));
        // Polls until exactly one active report with this id has arrived.
        waitFor("active", () -> actives(afId) == 1);
        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.getKey().equals("app_open")));
        DaoSession db = DbHelper.getInstance().getDaoSession();
        assertNotNull(db);

        // A second onCreateApplication call must not reopen the DB. assertSame proves the very
        // same DaoSession object is still held.
        VelvonexSDK.newInstance().onCreateApplication(app);
        assertSame(db, DbHelper.getInstance().getDaoSession());
        // Gives a possible second active report a chance to be recorded before the count is
        // checked again; it must still be 1.
        waitFor("a moment", () -> true);
        assertEquals(1, actives(afId));

        logIn();
        Account guest = AccountManager.newInstance().getAccount();
        // The login backed the device's accounts up on the server (android/setTokenByAndroid).
        List<String> backup = new ArrayList<>();
        // Asks the server for the backup until a non-empty answer comes. Each round waits for its
        // own reply and removes it, so the list holds one answer at a time and an earlier empty
        // reply cannot satisfy a later round.
        waitFor("backup", () -> {
            VelvonexHttpHelper.getInstance().getAccount((code, data) -> backup.add(data));
            waitFor("reply", () -> !backup.isEmpty());
            return !backup.remove(0).isEmpty();
        });
        // The app's data is cleared; the next start finds no account in the DB.
        DaoHelper.getInstance().getAccountDao().deleteAll();
        // Clearing only the table is not enough: the in-memory account is dropped too, so
        // initLastLoginAccount has nothing to reuse and must restore from the server.
        AccountManager.newInstance().setAccount(null);
        AccountManager.newInstance().initLastLoginAccount();
        // The restore is asynchronous. The restored account must carry the guest's user name and
        // is then written back as the table's only row.
        waitFor("restored account", () -> AccountManager.newInstance().getAccount() != null);
        assertEquals(guest.getUserName(), AccountManager.newInstance().getAccount().getUserName());
        waitFor("saved again", () -> DaoHelper.getInstance().getAccountDao().count() == 1);
    }

    // The device UUID made on a first start differs for two Android ids of the same 32-bit hash.
    @Test
    public void deviceUuidsDifferForAndroidIdsOfTheSameHash() {
        // Precondition: both ids give the same String.hashCode, so a UUID built from that hash
        // alone would be equal for the two.
        assertEquals("8cba16c39e7d3155".hashCode(), "bbe09e089eb5799a".hashCode());
        List<String> ids = new ArrayList<>();
        for (String androidId : Arrays.asList("8cba16c39e7d3155", "bbe09e089eb5799a")) {
            // DeviceInfo reads the id through Settings.System, which a device answers from Secure; Robolectric keeps them apart.
            Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
            // Emptying the saved deviceUuid makes each getDeviceUUID call behave as on a first
            // start for the id set just above.
            SPUtil.saveToSharedPreferences("deviceUuid", "", "velvonex_file");
            ids.add(DeviceInfo.getInstance().getDeviceUUID());
        }
        assertNotEquals(ids.get(0), ids.get(1));
    }

    // Share by server id; type 1 link goes to Facebook, type 2 (Twitter, absent) and unknown ids fail.
    @Test
    public void shareByServerId() {
        // setup() takes the activity through create, start and resume, so it can start the share
        // screen for result.
        GYMainActivity game = Robolectric.buildActivity(GYMainActivity.class).setup().get();
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        // Fixes the outcome ShareDialog reports in this test to success.
        ShareDialog.setTestOutcome(ShareDialog.OUTCOME_SUCCESS);
        VelvonexSDK.newInstance().share(game, 1, (code, data) -> codes.add(code));
        ShadowActivity shadow = shadowOf(game);
        // Share id 1 is looked up on the server first, so the test polls until an activity was
        // started for result.
        waitFor("share screen", () -> shadow.peekNextStartedActivityForResult() != null);
        List<?> shown = ShareDialog.getShownContents();
        // The newest shown content is the one made by this share.
        ShareLinkContent link = (ShareLinkContent) shown.get(shown.size() - 1);
        assertEquals("https://www.example.com/game", link.getContentUrl().toString());
        assertEquals("Join me in the game", link.getQuote());
        // Returns RESULT_OK for the started intent. The share callback then answers 0, the code
        // the assertion treats as success.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(Collections.singletonList(0), codes);

        // Ids 2 and 999 must each answer 1. codes is a synchronized list because these answers may
        // arrive on another thread.
        VelvonexSDK.newInstance().share(game, 2, (code, data) -> codes.add(code));
        VelvonexSDK.newInstance().share(game, 999, (code, data) -> codes.add(code));
        waitFor("two answers", () -> codes.size() == 3);
        assertEquals(Arrays.asList(0, 1, 1), codes);
    }

    // A Facebook picture share whose picture cannot be fetched answers failure.
    @Test
    public void pictureShareFailsWhenThePictureCannotBeFetched() {
        GYMainActivity game = Robolectric.buildActivity(GYMainActivity.class).setup().get();
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        // Registers id 3 as a type 1 share whose picture URL points at a file the server does not
        // have, so fetching it fails.
        server.putShare("3", JsonParser.parseString("{\"type\":1,\"settings\":{\"content_type\":1,\"image\":\""
                + server.baseUrl() + "files/missing.png\"}}").getAsJsonObject());
        VelvonexSDK.newInstance().share(game, 3, (code, data) -> codes.add(code));
        waitFor("answer", () -> !codes.isEmpty());
        assertEquals(Collections.singletonList(1), codes);
    }

    /**
     * Builds a request for CAMERA alone, with the tip text the first dialog must show.
     */
    private static PermissionParams cameraParams(Activity activity) {
        PermissionParams params = new PermissionParams();
        params.setActivity(activity);
        params.setPermissions(Collections.singletonList(Manifest.permission.CAMERA));
        params.setRequestPermissionTip("We need the camera to scan codes.");
        return params;
    }

    /** Answers the system permission request the SDK made, as the user would. */
    private static void answerSystem(Activity activity, int result) {
        // Runs pending main-thread work first, so the SDK's request intent has been started before
        // it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED. On a grant the
        // shadow application is updated too, so later permission checks agree with the reply.
        if (result == 0) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // These are the platform's extra keys for a permission result, which is how the answer
        // reaches the activity's onRequestPermissionsResult.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        // Idles again so the dialog for this answer is shown before the caller reads
        // ShadowDialog.getLatestDialog().
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Permissions: tip, system request, ask again, settings; declining the tip denies everything. The game
    // activity's onDestroy drops the pending callback.
    @Test
    public void runtimePermissionDialogs() {
        ActivityController<GYMainActivity> controller = Robolectric.buildActivity(GYMainActivity.class).setup();
        Activity game = controller.get();
        List<String> results = new ArrayList<>();
        VelvonexSDK.newInstance().requestPermission(cameraParams(game), (granted, denied) -> results.add(granted + " " + denied));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("We need the camera to scan codes.", ((TextView) tip.findViewById(R.id.jh_msg_text)).getText().toString());
        // Backing out of the tip reports CAMERA as denied at once, with no system request made.
        tip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[] [android.permission.CAMERA]", results.get(0));

        // With the rationale flag set, a denial leads to the ask-again dialog. Clearing the flag
        // before the second denial makes the SDK offer the settings page instead.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        VelvonexSDK.newInstance().requestPermission(cameraParams(game), (granted, denied) -> results.add(granted + " " + denied));
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_permission_ok).performClick();
        answerSystem(game, -1);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.jh_ask_permission_again),
                ((TextView) again.findViewById(R.id.jh_permission_confirm)).getText().toString());
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        again.findViewById(R.id.jh_permission_confirm).performClick();
        answerSystem(game, -1);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.jh_permission_setting_go),
                ((TextView) settings.findViewById(R.id.jh_permission_confirm)).getText().toString());
        settings.findViewById(R.id.jh_permission_confirm).performClick();
        // The settings page is started for result with request code 1025. Granting CAMERA before
        // its result arrives makes the SDK report it as granted.
        ShadowActivity.IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1025, page.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(game).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("[] [android.permission.CAMERA]", "[android.permission.CAMERA] []"), results);

        // Resets both the platform grant and the SDK's stored CAMERA value in
        // velvonex_permission_file, so this request opens a dialog again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SPUtil.saveToSharedPreferences(Manifest.permission.CAMERA, false, "velvonex_permission_file");
        VelvonexSDK.newInstance().requestPermission(cameraParams(game), (granted, denied) -> results.add("late"));
        Dialog last = ShadowDialog.getLatestDialog();
        // The activity is destroyed before the dialog is answered. Backing out afterwards must add
        // nothing, leaving results at two entries.
        controller.pause().stop().destroy();
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, results.size());
    }

    // goToWebView(url, title) opens H5Activity with that title, loading that address.
    @Test
    public void webPageShowsTitleAndLoadsUrl() {
        VelvonexSDK.newInstance().goToWebView("https://www.example.com/news", "News");
        // goToWebView starts H5Activity without an activity, so the intent is read from the
        // application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
        // Building H5Activity from that intent lets the title view be checked. The address is
        // checked on the jump_link extra.
        H5Activity page = Robolectric.buildActivity(H5Activity.class, started).setup().get();
        assertEquals("News", ((TextView) page.findViewById(R.id.jh_h5_title)).getText().toString());
        assertEquals("https://www.example.com/news", started.getStringExtra("jump_link"));
    }
}
