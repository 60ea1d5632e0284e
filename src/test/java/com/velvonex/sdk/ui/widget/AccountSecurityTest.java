/*
 * Drives the personal centre's account-security forms through their screens and checks the toasts,
 * the shown fields and the stored account after each step. Every test first logs in a new user
 * with the helpers from BindAccountTest, then opens the centre and taps a row by its label. After
 * that it types into the form and taps a button. Verification codes are read back from the test
 * server with server.lastCode, keyed by the address or full phone number and an action name. Toast
 * checks always count the toasts already shown before acting, so that a toast left by an earlier
 * step is never taken as the answer.
 */
package com.velvonex.sdk.ui.widget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static com.velvonex.sdk.ui.widget.BindAccountTest.click;
import static com.velvonex.sdk.ui.widget.BindAccountTest.logInGuest;
import static com.velvonex.sdk.ui.widget.BindAccountTest.logInWithGoogle;
import static com.velvonex.sdk.ui.widget.BindAccountTest.openBindList;
import static com.velvonex.sdk.ui.widget.BindAccountTest.openCenter;
import static com.velvonex.sdk.ui.widget.BindAccountTest.tapRow;
import static com.velvonex.sdk.ui.widget.BindAccountTest.toastAfter;
import static com.velvonex.sdk.ui.widget.BindAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Bind e-mail, bind or change phone, set or change password, from the personal centre. */
public class AccountSecurityTest extends SdkTest {

    /** Taps the view's button and returns the toast it shows. */
    private static String tap(UserCenterBaseActivity center, int button) {
        // The count is taken before the click; toastAfter then waits for a toast beyond it.
        int toasts = ShadowToast.shownToastCount();
        click(center, button);
        return toastAfter(toasts);
    }

    private static String text(UserCenterBaseActivity center, int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    @Test
    public void bindEmail() {
        logInGuest();
        UserCenterBaseActivity center = openBindList(false);
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_email);
        // nanoTime makes the address new on every run, so the server has never bound it to another
        // account.
        String email = "e" + System.nanoTime() + "@mail.example";
        type(center, R.id.jh_edit_email, email);
        assertEquals(center.getString(R.string.jh_request_verification_code_success), tap(center, R.id.jh_get_verification_code));

        // "giftEmail" is the action name the server files e-mail codes under; the test expects a
        // code to exist only because the request above succeeded.
        String code = server.lastCode(email, "giftEmail");
        assertNotNull(code);
        type(center, R.id.jh_edit_code, code);
        assertEquals(center.getString(R.string.jh_bind_success), tap(center, R.id.jh_confirm));
        // A bound e-mail is kept in the account's extra field, and the form switches to the bound
        // layout showing it.
        assertEquals(email, AccountManager.newInstance().getAccount().getExtra());
        assertEquals(View.VISIBLE, center.findViewById(R.id.jh_bind_layout).getVisibility());
        assertEquals(email, text(center, R.id.jh_tv_email));
    }

    @Test
    public void emailChecks() {
        logInGuest();
        UserCenterBaseActivity center = openBindList(false);
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_email);
        // With an empty address both buttons give the same null-limit toast, so the check runs
        // before any request.
        assertEquals(center.getString(R.string.jh_email_null_limit), tap(center, R.id.jh_get_verification_code));
        assertEquals(center.getString(R.string.jh_email_null_limit), tap(center, R.id.jh_confirm));
        type(center, R.id.jh_edit_email, "not-an-address");
        assertEquals(center.getString(R.string.jh_email_illegal_limit), tap(center, R.id.jh_get_verification_code));
        assertEquals(center.getString(R.string.jh_email_illegal_limit), tap(center, R.id.jh_confirm));
        // A well-formed address with a code that was never requested gets past the local checks
        // and is expected to end in the bind-failure toast.
        type(center, R.id.jh_edit_email, "e" + System.nanoTime() + "@mail.example");
        type(center, R.id.jh_edit_code, "000000");
        assertEquals(center.getString(R.string.jh_bind_fail), tap(center, R.id.jh_confirm));
    }

    /** Gets a code for the number typed into the phone form and confirms it; returns the whole number. */
    private static String bindPhone(UserCenterBaseActivity center, String local, String action) {
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_phone);
        type(center, R.id.jh_edit_phone, local);
        tap(center, R.id.jh_get_verification_code);
        // The full number is the digits after "+" in the country-code label followed by the local
        // part. For example, a label "+44" with local "5112345678" gives "445112345678", which is
        // the key the server stores the code under.
        String tel = text(center, R.id.jh_tv_country_code).split("\\+")[1] + local;
        type(center, R.id.jh_edit_code, server.lastCode(tel, action));
        assertEquals(center.getString(R.string.jh_bind_success), tap(center, R.id.jh_confirm));
        return tel;
    }

    @Test
    @Config(qualifiers = "land")
    public void bindThenChangePhone() {
        logInGuest();
        UserCenterBaseActivity center = openBindList(true);
        // When nanoTime is non-negative, n lies in 0..99999999, so 5100000000 + n always has ten
        // digits starting "51". The second number starts "52", so the two never collide.
        long n = System.nanoTime() % 100000000L;
        // The first phone uses the "bind" action; once a phone is bound, the same row changes the
        // number under the "edit" action.
        String first = bindPhone(center, String.valueOf(5100000000L + n), "bind");
        assertEquals(first, AccountManager.newInstance().getAccount().getTel());
        assertEquals(View.VISIBLE, center.findViewById(R.id.jh_father_view).getVisibility());

        String local = String.valueOf(5200000000L + n);
        String second = bindPhone(center, local, "edit");
        assertEquals(second, AccountManager.newInstance().getAccount().getTel());
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_phone);
        assertEquals(View.VISIBLE, center.findViewById(R.id.jh_ll_phone_tips).getVisibility());
        // The number is shown masked. With second "445212345678" and local "5212345678": removing
        // local leaves "44". Then local's first three digits "521", four stars and the digits from
        // index 7, "678", give "44521****678".
        assertEquals(second.replace(local, "") + local.substring(0, 3) + "****" + local.substring(7),
                text(center, R.id.jh_phone_content));
    }

    @Test
    public void phoneChecks() {
        logInGuest();
        UserCenterBaseActivity center = openBindList(false);
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_phone);
        String limit = center.getString(R.string.jh_phone_null_limit);
        assertEquals(limit, tap(center, R.id.jh_get_verification_code));
        assertEquals(limit, tap(center, R.id.jh_confirm));
        // A hyphenated number gets the same null-limit toast as an empty one, even with a code
        // typed.
        type(center, R.id.jh_edit_phone, "555-0100");
        type(center, R.id.jh_edit_code, "123456");
        assertEquals(limit, tap(center, R.id.jh_get_verification_code));
        assertEquals(limit, tap(center, R.id.jh_confirm));
        // Once the number holds only digits, the confirm reaches the server. No code was requested
        // for it, so the bind-failure toast is expected.
        type(center, R.id.jh_edit_phone, "5550100");
        assertEquals(center.getString(R.string.jh_bind_fail), tap(center, R.id.jh_confirm));
    }

    @Test
    public void phoneCodeButtonWorksAgainAfterLeavingTheFormDuringTheCountdown() {
        logInGuest();
        UserCenterBaseActivity center = openBindList(false);
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_phone);
        type(center, R.id.jh_edit_phone, String.valueOf(5300000000L + System.nanoTime() % 100000000L));
        tap(center, R.id.jh_get_verification_code);
        // Requesting a code starts a countdown that leaves the button unclickable.
        assertFalse(center.findViewById(R.id.jh_get_verification_code).isClickable());
        // Back leaves the form mid-countdown; on reopening, the button must be clickable again
        // rather than stay locked.
        center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tapRow(center, R.id.jh_father_view, R.string.jh_bind_phone);
        assertTrue(center.findViewById(R.id.jh_get_verification_code).isClickable());
    }

    /** Types both password fields and confirms. */
    private static void submit(UserCenterBaseActivity center, String first, String second) {
        type(center, R.id.jh_old_password, first);
        type(center, R.id.jh_new_password, second);
        click(center, R.id.jh_confirm);
    }

    @Test
    public void setThenChangePassword() {
        // A Google-made account has no password, so the centre offers the set-password row; after
        // a password is set, the row becomes the modify-password row.
        String name = logInWithGoogle("p" + System.nanoTime()).getUserName();
        UserCenterBaseActivity center = openCenter(false, false);
        tapRow(center, R.id.jh_recycler_view, R.string.jh_setting_password);
        submit(center, "abc12345", "abc12345");
        // The password view appears only after the server answers, hence the wait.
        waitFor("set", () -> center.findViewById(R.id.jh_psw_view).getVisibility() == View.VISIBLE);
        assertEquals("abc12345", text(center, R.id.jh_user_psw));
        assertEquals(center.getString(R.string.jh_setting_password), text(center, R.id.jh_head_title));
        // Setting the password is expected to leave the account's gender value at 1.
        assertEquals(1, AccountManager.newInstance().getAccount().getGender().intValue());
        // The save button on the password view is expected to answer with the screenshot toast.
        assertEquals(center.getString(R.string.jh_screenshot), tap(center, R.id.jh_save_view));

        click(center, R.id.jh_back);
        tapRow(center, R.id.jh_recycler_view, R.string.jh_modify_password);
        submit(center, "abc12345", "xyz98765");
        waitFor("changed", () -> "xyz98765".equals(text(center, R.id.jh_user_psw)));
        assertEquals(center.getString(R.string.jh_modify_password), text(center, R.id.jh_head_title));
        // The database lookup reports its result through a callback, so the account it finds is
        // held here and read inside the wait.
        AtomicReference<Account> stored = new AtomicReference<>();
        waitFor("stored password", () -> {
            // User type "3" matches the type given to the Google login in logInWithGoogle; the
            // name picks out this test's account among stored ones.
            AccountManager.newInstance().getAccountsInDbByUserType(new String[]{"3"}, list -> list.stream()
                    .filter(a -> name.equals(a.getUserName())).forEach(stored::set));
            // The stored password is compared in the form StringUtil.generatePassword produces,
            // not as typed.
            return stored.get() != null && StringUtil.generatePassword("xyz98765").equals(stored.get().getPassword());
        });
        assertEquals(1, stored.get().getGender().intValue());
    }

    @Test
    @Config(qualifiers = "land")
    public void passwordRules() {
        logInWithGoogle("p" + System.nanoTime());
        // The new_password flag opens the centre straight on the set-password form, which the
        // title check confirms.
        UserCenterBaseActivity center = openCenter(true, true);
        assertEquals(center.getString(R.string.jh_setting_password), text(center, R.id.jh_head_title));
        // Eight characters pass, while "abc" gives the length toast.
        assertEquals(center.getString(R.string.jh_password_length_limit), tap(center, () -> submit(center, "abc", "abc")));
        // Two entries that differ give the no-same toast.
        assertEquals(center.getString(R.string.jh_password_no_same), tap(center, () -> submit(center, "abc12345", "abc12346")));
        submit(center, "abc12345", "abc12345");
        waitFor("set", () -> center.findViewById(R.id.jh_psw_view).getVisibility() == View.VISIBLE);

        click(center, R.id.jh_back);
        tapRow(center, R.id.jh_recycler_view, R.string.jh_modify_password);
        // On the modify form, the first field is the old password, and an empty one is refused
        // before the new one is checked.
        assertEquals(center.getString(R.string.jh_old_password_null_limit), tap(center, () -> submit(center, "", "xyz98765")));
        assertEquals(center.getString(R.string.jh_password_length_limit), tap(center, () -> submit(center, "abc12345", "xyz")));
        // A wrong old password passes the local checks; the text asserted is the server's own
        // message, not a string resource.
        assertEquals("old password is incorrect", tap(center, () -> submit(center, "wrong123", "xyz98765")));
    }

    /**
     * Same toast counting as the button overload, for actions that do more than one click, such as
     * submit.
     */
    private static String tap(UserCenterBaseActivity center, Runnable action) {
        int toasts = ShadowToast.shownToastCount();
        action.run();
        return toastAfter(toasts);
    }
}
