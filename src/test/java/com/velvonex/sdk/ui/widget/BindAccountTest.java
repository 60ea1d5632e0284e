/*
 * Puts the SDK's user centre into known states and drives binding and unbinding of Google and
 * Facebook logins through the bind-account list. The public static helpers do the setup: they open
 * the centre, tap list rows by label, type, click and wait for toasts, and they log in a guest or
 * a Google-made user. AccountSecurityTest reuses these helpers too. Third-party sign-in is played
 * out by setting a test account, catching the activity the centre starts for a result, and sending
 * it a result code. Tests then check the toast, the account held by AccountManager, the row's
 * texts, and any AccountBindTipDialog that is shown.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a third-party login and unbinding it, from the personal centre's bindAccount row. */
public class BindAccountTest extends SdkTest {

    /** Opens the user centre on the personal tab, as the float menu does (FloatView.startActivity). */
    public static UserCenterBaseActivity openCenter(boolean land, boolean newPassword) {
        // A single personal tab is passed in the UserCenterBean. Its type, identifier and icon are
        // what the centre uses to choose and draw the tab.
        UserCenterItem personal = new UserCenterItem();
        personal.setId("1");
        personal.setType(1);
        personal.setTitle("Account");
        personal.setItemIdentifier("personal");
        personal.setIconResId(R.drawable.jh_per_user_white);
        // Landscape uses UserCenterActivity and portrait uses UserCenterPortraitActivity; tests
        // pair this with a "land" qualifier where the layout matters.
        Class<? extends UserCenterBaseActivity> screen = land ? UserCenterActivity.class : UserCenterPortraitActivity.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("new_password", newPassword)
                .putExtra("action_params", new UserCenterBean("1", Collections.singletonList(personal)));
        // setup() runs the activity up to resumed, so its views exist when the helper returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the row of the list (personal centre or bind list) labelled text, once it is shown. */
    public static void tapRow(Activity screen, int listId, int text) {
        // Rows are matched on their shown text, so the label is resolved from the screen's own
        // resources.
        String label = screen.getString(text);
        AtomicReference<View> row = new AtomicReference<>();
        // The list may be filled after the screen opens, so the scan repeats inside waitFor until
        // a row with the label is attached.
        waitFor("row " + label, () -> {
            RecyclerView list = screen.findViewById(listId);
            // Only rows currently attached as children are scanned. If several share the label,
            // the last one found is tapped.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView item = list.getChildAt(i).findViewById(R.id.jh_item);
                if (label.contentEquals(item.getText())) {
                    row.set(list.getChildAt(i));
                }
            }
            return row.get() != null;
        });
        row.get().performClick();
    }

    /**
     * Binding rows live in a second list, R.id.jh_father_view, reached through the centre's
     * bind-account row.
     */
    static UserCenterBaseActivity openBindList(boolean land) {
        UserCenterBaseActivity center = openCenter(land, false);
        tapRow(center, R.id.jh_recycler_view, R.string.jh_bind_account);
        return center;
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        // performClick runs the view's click listener at once, on the calling thread.
        screen.findViewById(id).performClick();
    }

    /** Waits for a toast shown after shownBefore toasts and returns its text. */
    static String toastAfter(int shownBefore) {
        // Callers pass the count from before their action; a count taken afterwards would wait for
        // a further toast.
        waitFor("toast", () -> ShadowToast.shownToastCount() > shownBefore);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the unbound Google row and picks the Google account in the sign-in stand-in. */
    static void bindGoogle(UserCenterBaseActivity center, String id, String name) {
        // The id is used both as the account id and in the address; the name is what the bound row
        // later shows.
        GoogleSignIn.setTestAccount(id, id + "@gmail.example", name);
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_google);
        // Tapping the row starts the Google picker for a result; sending it RESULT_OK makes the
        // centre read the test account and bind it.
        Intent picker = shadowOf(center).getNextStartedActivityForResult().intent;
        shadowOf(center).receiveResult(picker, Activity.RESULT_OK, new Intent());
    }

    /** A new account made by a Google sign-in (so without a password), reported to the game as logged in. */
    static Account logInWithGoogle(String id) {
        startGame();
        Model model = new Model();
        // User type 3 from "google" marks the account as made by a Google sign-in, with no
        // password set.
        model.getUser().setUser_type(3);
        model.getUser().setUser_from("google");
        // The nick name starts with "G ", which unbindRefusedForOnlySignInWithoutPassword later
        // finds as the bound Google name.
        model.getUser().setNick_name("G " + id);
        model.getUser().setUser_name(id + "@gmail.example");
        model.getUser().setOpenid(id);
        AtomicReference<Account> account = new AtomicReference<>();
        // login answers through a callback, so the account is held in an AtomicReference and
        // awaited.
        VelvonexHttpHelper.getInstance().login(model, (code, result) -> account.set(result.getAccount()));
        waitFor("authorize", () -> account.get() != null);
        // The account's temp token serves as the session; the server maps it to the uid, and both
        // go to extraAPI to report the login to the game.
        String session = account.get().getTempToken();
        String uid = server.sessionToUid(session);
        SdkApiBase.getInstance().extraAPI(103, "{\"loginInfo\":{\"uid\":\"" + uid + "\",\"token\":\""
                + session + "\"},\"jsonInfo\":{\"content\":{\"data\":{\"user_name\":\"" + id + "@gmail.example\"}}}}");
        // The helper returns only once AccountManager holds this uid, so the next step cannot see
        // a previous test's user.
        waitForUser(uid);
        return account.get();
    }

    /** A new guest, logged in; waits until the SDK holds this user (not the previous test's). */
    static void logInGuest() {
        waitForUser(logIn());
    }

    static void waitForUser(String uid) {
        waitFor("user " + uid, () -> AccountManager.newInstance().getUser() != null
                && uid.equals(AccountManager.newInstance().getUser().getUid()));
    }

    private static String fresh() {
        // nanoTime gives each test a new third-party id, so server-side bindings from other tests
        // never clash.
        return "g" + System.nanoTime();
    }

    @Test
    public void bindGooglePortrait() {
        logInGuest();
        UserCenterBaseActivity center = openBindList(false);
        int toasts = ShadowToast.shownToastCount();
        bindGoogle(center, fresh(), "Gina");

        // The toast count was taken before bindGoogle, so this is the toast the bind produced.
        assertEquals(center.getString(R.string.jh_bind_success), toastAfter(toasts));
        // The account keeps the bound account's display name, which the row and the unbind button
        // then show.
        assertEquals("Gina", AccountManager.newInstance().getAccount().getBindGoogle());
        assertEquals("Gina", ((TextView) center.findViewById(R.id.jh_third_login_text)).getText().toString());
        assertEquals(center.getString(R.string.jh_unbind_google), ((TextView) center.findViewById(R.id.jh_unbinding)).getText());
    }

    @Test
    @Config(qualifiers = "land")
    public void bindFacebookLandscape() {
        logInGuest();
        UserCenterBaseActivity center = openBindList(true);
        int toasts = ShadowToast.shownToastCount();
        // LoginManager's test user supplies id, name and token; the bound name is expected to be
        // "Finn".
        LoginManager.setTestUser(fresh(), "Finn", "fb-token-" + fresh());
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_facebook);
        Intent login = shadowOf(center).getNextStartedActivityForResult().intent;
        shadowOf(center).receiveResult(login, Activity.RESULT_OK, new Intent());

        assertEquals(center.getString(R.string.jh_bind_success), toastAfter(toasts));
        assertEquals("Finn", AccountManager.newInstance().getAccount().getBindFacebook());
        assertEquals("Finn", ((TextView) center.findViewById(R.id.jh_third_login_text)).getText().toString());
        assertEquals(center.getString(R.string.jh_unbind_facebook), ((TextView) center.findViewById(R.id.jh_unbinding)).getText());
    }

    @Test
    public void bindRefusedWhenCancelledOrBoundElsewhere() {
        String id = fresh();
        logInGuest();
        // The first guest binds id, and the wait makes sure the bind is done before the second
        // guest logs in.
        bindGoogle(openBindList(false), id, "First");
        waitFor("first bind", () -> AccountManager.newInstance().getAccount().getBindGoogle() != null);

        logInGuest();
        UserCenterBaseActivity center = openBindList(false);
        int toasts = ShadowToast.shownToastCount();
        // With no test account and RESULT_CANCELED, the picker returns nothing, and the centre
        // shows the bind-failure toast.
        GoogleSignIn.clearTestAccount();
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_google);
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(center.getString(R.string.jh_bind_fail), toastAfter(toasts));

        // The latest dialog is saved so the wait below accepts only a dialog shown after this
        // point.
        Dialog before = ShadowDialog.getLatestDialog();
        // The same id is already bound to the first guest, so the second bind is refused with a
        // tip dialog and leaves this account unbound.
        bindGoogle(center, id, "Second");
        waitFor("refusal dialog", () -> ShadowDialog.getLatestDialog() instanceof AccountBindTipDialog
                && ShadowDialog.getLatestDialog() != before);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.jh_tip_tv);
        assertEquals(center.getString(R.string.jh_bind_fail_tip), tip.getText().toString());
        assertTrue(android.text.TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindGoogle()));
    }

    @Test
    public void unbindGoogle() {
        logInGuest();
        UserCenterBaseActivity center = openBindList(false);
        bindGoogle(center, fresh(), "Gina");
        // The unbind button exists only once the row shows a bound account.
        waitFor("bound", () -> center.findViewById(R.id.jh_unbinding) != null);
        int toasts = ShadowToast.shownToastCount();
        click(center, R.id.jh_unbinding);

        assertEquals(center.getString(R.string.jh_unbind_success), toastAfter(toasts));
        assertTrue(android.text.TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindGoogle()));
        assertEquals(View.VISIBLE, center.findViewById(R.id.jh_father_view).getVisibility());
        // After unbinding, the list is shown again and the unbind button is gone.
        assertEquals(null, center.findViewById(R.id.jh_unbinding));
    }

    @Test
    @Config(qualifiers = "land")
    public void unbindRefusedForOnlySignInWithoutPassword() {
        // This account's only sign-in is Google and it has no password. Removing the Google
        // binding would leave no way in, so the unbind is refused.
        logInWithGoogle(fresh());
        UserCenterBaseActivity center = openBindList(true);
        // Here the binding comes from the server's user info rather than from a bind in this test,
        // hence the wait.
        waitFor("google bound from user/info", () -> AccountManager.newInstance().getAccount().getBindGoogle() != null);
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_google);
        Dialog before = ShadowDialog.getLatestDialog();
        click(center, R.id.jh_unbinding);

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip != before && tip instanceof AccountBindTipDialog);
        assertEquals(center.getString(R.string.jh_unbind_fail_tip), ((TextView) tip.findViewById(R.id.jh_tip_tv)).getText().toString());
        // The bound name is still the "G " nick name set in logInWithGoogle, and the unbind button
        // remains.
        assertEquals("G", AccountManager.newInstance().getAccount().getBindGoogle().substring(0, 1));
        assertNotNull(center.findViewById(R.id.jh_unbinding));
    }
}
