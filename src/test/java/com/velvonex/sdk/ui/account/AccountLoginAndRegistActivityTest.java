/*
 * Drives the account screen under Robolectric the way a player would. Helpers open it from the
 * index screen, find the login or register page by class, type into fields, tap buttons and read
 * back the toast each tap raised. Registration and login go to the test server, and the tests read
 * back its last issued verification code to complete a flow. play waits for the login to end and
 * returns the account AccountManager then holds, which each flow checks. accountScreen(type,
 * target, password) registers an account before opening the screen, so that account appears among
 * the saved accounts.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.login.BaseLoginUiTest;
import com.velvonex.sdk.ui.widget.AccountLoginView;
import com.velvonex.sdk.ui.widget.AccountRegistView;
import com.velvonex.sdk.ui.widget.MyPagerAdapter;
import com.velvonex.sdk.ui.widget.ViewPagerIndicator;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static com.velvonex.sdk.login.BaseLoginUiTest.loginEnds;
import static com.velvonex.sdk.login.BaseLoginUiTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, password reset and calling codes, on the screen the index screen's account button opens. */
public class AccountLoginAndRegistActivityTest extends SdkTest {

    /**
     * Shared counter that unique appends, so two names made in the same millisecond still differ.
     */
    private static int serial;

    static AccountLoginAndRegistActivity accountScreen() {
        // The account screen is reached by its button on the index screen; next returns the
        // activity that click started.
        Activity index = BaseLoginUiTest.indexScreen();
        index.findViewById(R.id.jh_account_login).performClick();
        AccountLoginAndRegistActivity screen = (AccountLoginAndRegistActivity) next(index);
        // the login page fills itself from the saved accounts (a phone one switches to the phone tab)
        BaseLoginUiTest.sleep(300);
        // Runs the main-thread work the fill posted during the wait, so the page is settled before
        // the test types into it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The first view of the given class on the screen (the login and register pages share field ids). */
    static <T extends View> T page(View root, Class<T> cls) {
        // Depth-first, parent before children, so the first match in layout order wins; returns
        // null when nothing under root is of the class.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = page(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks the field up inside the given page only, which keeps the shared ids of the login and
     * register pages apart.
     */
    static void type(View page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
    }

    /** Taps the view and returns the toast it shows. */
    static String tap(View page, int button) {
        // Clearing the shadow's toasts first makes the returned text belong to this tap alone; a
        // tap that shows no toast returns null.
        ShadowToast.reset();
        page.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the page's button; the login ends with OnLogin to the game. Returns the account then in use. */
    static Account play(Activity screen, View page, int button) {
        tap(page, button);
        loginEnds(screen);
        // Read after loginEnds, so it is the account the finished login stored, not the one in use
        // before the tap.
        return AccountManager.newInstance().getAccount();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String unique() {
        // Last eight digits of the clock plus the serial: at a clock of 1700000012345 and serial 0
        // this gives "12345" + "0" = "123450".
        return System.currentTimeMillis() % 100000000 + "" + (serial++);
    }

    /** The login and register screen after an account was registered on this device (see registered). */
    static AccountLoginAndRegistActivity accountScreen(int type, String target, String password) {
        // Registering before opening puts the new account among the saved accounts the login page
        // fills itself from.
        BaseLoginUiTest.ready();
        registered(type, target, password);
        return accountScreen();
    }

    /** An e-mail (type 0) or phone (type 8, calling code 1) account registered through the SDK's own requests. */
    static void registered(int type, String target, String password) {
        // Starts at -1 and is set by each request's callback; the same holder serves both
        // requests, waiting first for 6 and then for 3.
        AtomicInteger code = new AtomicInteger(-1);
        Model verify = new Model();
        // Both e-mail and phone are set on the verification request; setWay below chooses which
        // one the code goes to.
        verify.getUser().setEmail(target);
        verify.getUser().setTel(target);
        verify.getVerify().setApi_action("register");
        verify.getVerify().setWay(type == 8 ? "tel" : "email");
        if (type == 8) {
            VelvonexHttpHelper.getInstance().requestSmsCode(verify, (c, r) -> code.set(c));
        } else {
            VelvonexHttpHelper.getInstance().requestVerificationCode(verify, (c, r) -> code.set(c));
        }
        // 6 is the callback code taken here as "code sent"; the register step needs the code the
        // server issued, so it must not start earlier.
        waitFor("code sent", () -> code.get() == 6);
        Model register = new Model();
        register.getUser().setUser_type(type);
        // Only the field matching the type is filled; for a phone account the target already
        // starts with the calling code, as tel_code "1" states.
        register.getUser().setEmail(type == 8 ? "" : target);
        register.getUser().setTel(type == 8 ? target : "");
        register.getUser().setTel_code("1");
        // The password is sent in the form generatePassword gives, which
        // forgotPasswordResetsItAndPlays also expects in the stored account.
        register.getUser().setPassword(StringUtil.generatePassword(password));
        register.getVerify().setApi_action("register");
        // Reads the code the server issued for this target and action, so the request above must
        // have reached it.
        register.getVerify().setCode(server.lastCode(target, "register"));
        VelvonexHttpHelper.getInstance().regist(register, (c, r) -> code.set(c));
        // 3 is the callback code taken here as "registered".
        waitFor("registered", () -> code.get() == 3);
    }

    @Test
    public void registerByEmailThenPlay() {
        AccountLoginAndRegistActivity screen = accountScreen();
        // A fresh screen shows the login page; its link switches to the register page.
        page(screen.getWindow().getDecorView(), AccountLoginView.class).findViewById(R.id.jh_goto_account_register).performClick();
        View register = page(screen.getWindow().getDecorView(), AccountRegistView.class);
        String email = "reg" + unique() + "@mail.test";
        type(register, R.id.jh_edit_email, email);
        tap(register, R.id.jh_get_verification_code);
        waitFor("code sent", () -> text(R.string.jh_request_verification_code_success).equals(ShadowToast.getTextOfLatestToast()));
        // Once a code has been sent, the button no longer takes taps.
        assertFalse(register.findViewById(R.id.jh_get_verification_code).isClickable());
        type(register, R.id.jh_edit_code, server.lastCode(email, "register"));
        type(register, R.id.jh_edit_password, "secret12");
        Account account = play(screen, register, R.id.jh_regist);
        assertEquals(0, account.getUserType().intValue());
        assertEquals(email, account.getUserName());
    }

    @Test
    public void registerCodeCanBeAskedAgainAfterThePageLeftTheWindow() {
        AccountLoginAndRegistActivity screen = accountScreen();
        View register = page(screen.getWindow().getDecorView(), AccountRegistView.class);
        type(register, R.id.jh_edit_email, "again" + unique() + "@mail.test");
        tap(register, R.id.jh_get_verification_code);
        waitFor("code sent", () -> text(R.string.jh_request_verification_code_success).equals(ShadowToast.getTextOfLatestToast()));
        // Removing and re-adding the page detaches it from the window and attaches it again, which
        // must make the code button clickable at once instead of leaving it blocked by the earlier
        // request.
        ViewGroup pager = (ViewGroup) register.getParent();
        pager.removeView(register);
        pager.addView(register);
        assertTrue(register.findViewById(R.id.jh_get_verification_code).isClickable());
        tap(register, R.id.jh_get_verification_code);
        waitFor("code sent again", () -> text(R.string.jh_request_verification_code_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.findViewById(R.id.jh_get_verification_code).isClickable());
    }

    @Test
    public void registerByPhoneThenPlay() {
        AccountLoginAndRegistActivity screen = accountScreen();
        View register = page(screen.getWindow().getDecorView(), AccountRegistView.class);
        tap(register, R.id.jh_tab_phone_regist);
        String number = "55" + unique();
        type(register, R.id.jh_edit_phone, number);
        tap(register, R.id.jh_get_verification_code);
        // The phone request's success toast is the literal text compared here, not the resource
        // string the e-mail path shows.
        waitFor("code sent", () -> "verification code sent".equals(ShadowToast.getTextOfLatestToast()));
        // The server keys the code by the number with calling code 1 in front, which is also the
        // account's user name below.
        type(register, R.id.jh_edit_code, server.lastCode("1" + number, "register"));
        type(register, R.id.jh_edit_password, "secret12");
        Account account = play(screen, register, R.id.jh_regist);
        assertEquals(8, account.getUserType().intValue());
        assertEquals("1" + number, account.getUserName());
        assertEquals("1", account.getTelCode());
    }

    @Test
    public void registerChecksShowTheirMessages() {
        View register = page(accountScreen().getWindow().getDecorView(), AccountRegistView.class);
        String email = "chk" + unique() + "@mail.test";
        // An invalid address is caught on the device by both the code button and the register
        // button, before any request goes out.
        type(register, R.id.jh_edit_email, "not-an-email");
        assertEquals(text(R.string.jh_email_illegal_limit), tap(register, R.id.jh_get_verification_code));
        assertEquals(text(R.string.jh_email_illegal_limit), tap(register, R.id.jh_regist));
        type(register, R.id.jh_edit_email, email);
        type(register, R.id.jh_edit_password, "secret12");
        // With a valid address and password, an empty code is the first check that fails.
        assertEquals(text(R.string.jh_verification_code_null_limit), tap(register, R.id.jh_regist));
        type(register, R.id.jh_edit_code, "1");
        // A one-digit code is refused locally with a different message than an empty one.
        assertEquals(text(R.string.jh_verification_code_error), tap(register, R.id.jh_regist));
        type(register, R.id.jh_edit_code, "123456");
        // A six-digit code passes the local checks, so the five-character password is now the one
        // reported.
        type(register, R.id.jh_edit_password, "12345");
        assertEquals(text(R.string.jh_password_length_limit), tap(register, R.id.jh_regist));
        type(register, R.id.jh_edit_password, "secret12");
        tap(register, R.id.jh_regist);
        // Every local check passes, so the request goes out and the server refuses a code it never
        // issued; the toast comes later, hence waitFor.
        waitFor("wrong code refused", () -> "verification code is incorrect".equals(ShadowToast.getTextOfLatestToast()));

        tap(register, R.id.jh_tab_phone_regist);
        assertEquals(text(R.string.jh_phone_null_limit), tap(register, R.id.jh_regist));
        // Fills the phone and clears the code the e-mail tab left, so the empty-code check is the
        // one that fails.
        type(register, R.id.jh_edit_phone, "5550001");
        type(register, R.id.jh_edit_code, "");
        assertEquals(text(R.string.jh_verification_code_null_limit), tap(register, R.id.jh_regist));
    }

    @Test
    public void emailLoginWithTheSavedAccountsList() {
        String email = "log" + unique() + "@mail.test";
        AccountLoginAndRegistActivity screen = accountScreen(0, email, "secret12");
        View login = page(screen.getWindow().getDecorView(), AccountLoginView.class);
        // Makes sure the e-mail tab is showing, whichever account filled the page.
        tap(login, R.id.jh_tab_email_login);
        // the saved-accounts list offers the account registered on this device
        login.findViewById(R.id.jh_old_account_img).performClick();
        RecyclerView list = login.findViewById(R.id.jh_recycler_view);
        waitFor("saved accounts", () -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // before the first row is read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.jh_delete_img).performClick();
        // Deleting a saved account first asks in a dialog, which the test answers with cancel.
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.jh_message_tv);
        assertEquals(text(R.string.jh_delete_account_make_sure), question.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_cancel_btn).performClick();

        type(login, R.id.jh_edit_email, email);
        type(login, R.id.jh_edit_password, "secret12");
        Account account = play(screen, login, R.id.jh_login);
        assertEquals(0, account.getUserType().intValue());
        assertEquals(email, account.getEmail());
    }

    @Test
    public void phoneLogin() {
        String number = "77" + unique();
        AccountLoginAndRegistActivity screen = accountScreen(8, "1" + number, "secret12");
        View login = page(screen.getWindow().getDecorView(), AccountLoginView.class);
        tap(login, R.id.jh_tab_phone_login);
        // The number is typed without its calling code, while the account was registered as "1" +
        // number; the account that logs in reports telCode "1".
        type(login, R.id.jh_edit_phone, number);
        type(login, R.id.jh_edit_password_phone, "secret12");
        Account account = play(screen, login, R.id.jh_login);
        assertEquals(8, account.getUserType().intValue());
        assertEquals("1", account.getTelCode());
    }

    @Test
    public void loginChecksShowTheirMessages() {
        View login = page(accountScreen().getWindow().getDecorView(), AccountLoginView.class);
        tap(login, R.id.jh_tab_email_login);
        type(login, R.id.jh_edit_email, "");
        type(login, R.id.jh_edit_password, "secret12");
        // The empty address is reported at once even though a password is filled, so it is checked
        // on the device.
        assertEquals(text(R.string.jh_email_null_limit), tap(login, R.id.jh_login));
        type(login, R.id.jh_edit_email, "nobody" + unique() + "@mail.test");
        type(login, R.id.jh_edit_password, "");
        assertEquals(text(R.string.jh_password_null_limit), tap(login, R.id.jh_login));
        type(login, R.id.jh_edit_password, "secret12");
        tap(login, R.id.jh_login);
        // An unknown address passes the local checks; only the server's answer, which arrives
        // later as a toast, refuses it.
        waitFor("login refused", () -> "account or password is incorrect".equals(ShadowToast.getTextOfLatestToast()));

        tap(login, R.id.jh_tab_phone_login);
        type(login, R.id.jh_edit_password_phone, "secret12");
        type(login, R.id.jh_edit_phone, "");
        assertEquals(text(R.string.jh_phone_null_limit), tap(login, R.id.jh_login));
        type(login, R.id.jh_edit_phone, "55x01");
        // A number holding a non-digit gets the same message as an empty one.
        assertEquals(text(R.string.jh_phone_null_limit), tap(login, R.id.jh_login));
    }

    @Test
    public void forgotPasswordResetsItAndPlays() {
        String email = "fgt" + unique() + "@mail.test";
        AccountLoginAndRegistActivity screen = accountScreen(0, email, "oldpass1");
        page(screen.getWindow().getDecorView(), AccountLoginView.class).findViewById(R.id.jh_forget_password).performClick();
        // The forgot-password link opens a tip screen first; its commit button leads on to the
        // reset screen.
        Activity tip = next(screen);
        assertTrue(tip instanceof PasswordTipActivity);
        tip.findViewById(R.id.jh_commit).performClick();
        Activity forget = next(tip);
        View root = forget.getWindow().getDecorView();
        type(root, R.id.jh_edit_email, email);
        tap(root, R.id.jh_get_verification_code);
        // Waits on the server's record rather than a toast, since the test needs the issued code
        // itself.
        waitFor("code sent", () -> server.lastCode(email, "forgetPassword") != null);
        type(root, R.id.jh_edit_password, "newpass1");
        // With an e-mail and a new password filled, committing without a code is refused locally.
        assertEquals(text(R.string.jh_verification_code_null_limit), tap(root, R.id.jh_commit));
        type(root, R.id.jh_edit_code, server.lastCode(email, "forgetPassword"));
        // A successful reset ends in a login from the reset screen itself, so play waits on
        // forget.
        Account account = play(forget, root, R.id.jh_commit);
        assertEquals(email, account.getEmail());
        // The stored password is the generatePassword form of the new one, so the reset took
        // effect.
        assertEquals(StringUtil.generatePassword("newpass1"), account.getPassword());
    }

    @Test
    public void tabIndicatorDrawsItsTabsBeforeItsLineIsBuilt() {
        // A bare host activity; the indicator gets no ViewPager here, so it draws before its line
        // is set up.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPagerIndicator indicator = new ViewPagerIndicator(host);
        AtomicBoolean drawn = new AtomicBoolean();
        indicator.addView(new View(host) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn.set(true);
            }
        }, new LinearLayout.LayoutParams(100, 50));
        indicator.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 200, 50);
        // Drawing must reach the child's onDraw even though the indicator line was never built.
        indicator.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)));
        assertTrue(drawn.get());
    }

    @Test
    public void tabIndicatorColoursAPagePickedBeforeItsTabsExist() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setAdapter(new MyPagerAdapter(host, Arrays.asList(new View(host), new View(host))));
        ViewPagerIndicator indicator = new ViewPagerIndicator(host);
        indicator.setViewPager(pager);
        // Picks page 1 before the indicator is in a window, so the colours must still follow once
        // its tabs appear after setContentView and the looper runs.
        pager.setCurrentItem(1);
        host.setContentView(indicator);
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 0 keeps the normal colour and tab 1 carries the selected one.
        assertEquals(host.getColor(R.color.jh_tab_normal), ((TextView) indicator.getChildAt(0)).getCurrentTextColor());
        assertEquals(host.getColor(R.color.jh_tab_select), ((TextView) indicator.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void pickACallingCode() {
        AccountLoginAndRegistActivity screen = accountScreen();
        View login = page(screen.getWindow().getDecorView(), AccountLoginView.class);
        tap(login, R.id.jh_tab_phone_login);
        login.findViewById(R.id.jh_rl_goto_code).performClick();
        // The calling-code list is its own activity, built from the intent the login page started.
        Activity select = BaseLoginUiTest.create(shadowOf(screen).getNextStartedActivity());
        RecyclerView list = select.findViewById(R.id.jh_code_recyclerview);
        int all = list.getAdapter().getItemCount();
        // Searching "japan" leaves one row; an empty search brings back the count taken before it.
        type(select.getWindow().getDecorView(), R.id.jh_code_search, "japan");
        assertEquals(1, list.getAdapter().getItemCount());
        type(select.getWindow().getDecorView(), R.id.jh_code_search, "");
        assertEquals(all, list.getAdapter().getItemCount());
        type(select.getWindow().getDecorView(), R.id.jh_code_search, "japan");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        // Picking a row closes the list screen; the chosen code reaches the login page only after
        // the main looper runs.
        assertTrue(select.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JP+81", ((TextView) login.findViewById(R.id.jh_tv_country_code)).getText().toString());
    }
}
