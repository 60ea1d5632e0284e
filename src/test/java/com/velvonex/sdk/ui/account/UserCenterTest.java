/*
 * Checks the user centre under Robolectric against the test server: how the game's float-view call
 * and the deep link open it, its navigation tabs, and the pages behind the personal list's rows.
 * Most tests run twice through inBothOrientations, which switches the resource qualifiers and logs
 * in a fresh guest before each run, so portrait and landscape each get their own centre activity.
 * Screens are built from intents taken with next, which skips the login tips, and with start,
 * which builds whatever class the intent names. page reads the view the centre's pager shows, and
 * the row helpers lay lists out so their rows exist before they are clicked.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.jz3d.UserSystemImpl;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.widget.AccountExchangeCenterView;
import com.velvonex.sdk.ui.widget.AccountLoadView;
import com.velvonex.sdk.ui.widget.AccountModifyPasswordView;
import com.velvonex.sdk.ui.widget.AccountTermsConfigurationView;
import com.velvonex.sdk.ui.widget.AccountUserProtocolView;
import com.velvonex.sdk.ui.widget.AccountWebView;
import com.velvonex.sdk.ui.widget.GiftBagCodeView;
import com.velvonex.sdk.ui.widget.MyPagerAdapter;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.ui.widget.PersonalCenterPortraitView;
import com.velvonex.sdk.ui.widget.PhysicalCodeView;
import com.velvonex.sdk.ui.widget.adapter.ExChangeCodeAdapter;
import com.velvonex.sdk.ui.widget.UserCenterFaqView;
import com.velvonex.sdk.usercenter.UserCenter;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.widget.webview.AccountDeleteJsImpl;
import com.velvonex.sdk.widget.webview.TermsConfigJsImpl;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the user centre (also by deep link), its tabs and the personal pages, each in portrait and landscape. */
public class UserCenterTest extends SdkTest {

    /** Runs the check in portrait (UserCenterPortraitActivity) and landscape (UserCenterActivity) for a fresh guest. */
    private static void inBothOrientations(BiConsumer<String, Class<?>> check) {
        // The qualifier is set before each login and open, so the centre opened in that run sees
        // the orientation.
        RuntimeEnvironment.setQualifiers("port");
        check.accept(freshLogIn(), UserCenterPortraitActivity.class);
        RuntimeEnvironment.setQualifiers("land");
        check.accept(freshLogIn(), UserCenterActivity.class);
    }

    /**
     * logIn() waits for a user to be set, so a previous user is logged out first. Then waits for the
     * navigation list the centre opens with, which turns customer service on when it comes.
     */
    public static String freshLogIn() {
        if (AccountManager.newInstance().getUser() != null) {
            UserSystemImpl.getInstance().logout();
        }
        String uid = logIn();
        waitFor("navigation list", () -> SdkInfo.get().isOpenCustomer());
        return uid;
    }

    /** The next started screen, past the login tips that open on their own after a login. */
    public static Intent next() {
        Intent intent;
        // Login tips, recognised by ".msgtips." in the class name, are consumed and skipped; null
        // is returned once no started activity is left, and an intent with no component is
        // returned as is.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().contains(".msgtips."));
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            // Builds and fully sets up the activity named in the intent, passing the intent along
            // so the screen sees the extras the SDK set.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class named in the intent but absent from the classpath fails the test rather than
            // returning null.
            throw new AssertionError(e);
        }
    }

    /** Opening the centre as the game calls it: the centre started by VelvonexSDK.gotoFloatView. */
    public static UserCenterBaseActivity open(boolean password) {
        VelvonexSDK.newInstance().gotoFloatView(password);
        return start(next());
    }

    private static View page(UserCenterBaseActivity centre) {
        // The pager's view list and current item together give the page on screen, including
        // sub-pages such as the protocol or password page.
        return centre.myPagerAdapter.getViews().get(centre.myViewPager.getCurrentItem());
    }

    public static void clickTab(Activity centre, int position) {
        ViewGroup tabs = centre.findViewById(R.id.jh_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        waitFor("tab", () -> true);
    }

    /** The laid-out rows of a list, tall enough to hold them all. */
    private static RecyclerView rows(View parent, int count) {
        RecyclerView rows = parent.findViewById(R.id.jh_recycler_view);
        // Waits for the exact count, then lays the list out at 1000 by 3000 pixels so every row
        // gets a child view; rows that do not fit would stay unbuilt.
        waitFor(count + " rows", () -> rows.getAdapter().getItemCount() == count);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        return rows;
    }

    private static List<String> personalRows(UserCenterBaseActivity centre) {
        // The personal list must hold exactly eight rows; rows waits until it does.
        RecyclerView rows = rows(centre.getPersonalCenterManager().viewMap.get("personal"), 8);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.jh_item)).getText().toString());
        }
        return names;
    }

    private static void clickRow(UserCenterBaseActivity centre, int name) {
        // A name not among the rows gives -1, for which getChildAt returns null and the click
        // throws.
        int position = personalRows(centre).indexOf(centre.getString(name));
        ((RecyclerView) centre.getPersonalCenterManager().viewMap.get("personal").findViewById(R.id.jh_recycler_view))
                .getChildAt(position).performClick();
    }

    private static void pressBack(Activity activity) {
        // Calls onKeyDown directly, so only the activity's own back handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** A browser on the device, for the links that leave the centre (also used by the float menu test). */
    public static void installBrowser() {
        // Registers a browser activity with a default VIEW filter for https, so links the centre
        // opens outside the app resolve to an activity that Robolectric then records as started.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void gotoFloatViewOpensPersonalOrThePasswordPageOnlyWhenLoggedIn() {
        inBothOrientations((uid, screen) -> {
            UserCenterBaseActivity centre = open(false);
            assertEquals(screen, centre.getClass());
            // The centre is told which page to open by the id of the UserCenterBean in
            // action_params.
            assertEquals("personal", ((UserCenterBean) centre.getIntent().getSerializableExtra("action_params")).getId());
            assertTrue(page(centre) instanceof PersonalCenterPortraitView);
            // Asking for the password page opens a new centre on the change-password page instead
            // of personal.
            assertTrue(page(open(true)) instanceof AccountModifyPasswordView);
        });
        UserSystemImpl.getInstance().logout();
        VelvonexSDK.newInstance().gotoFloatView(false);
        VelvonexSDK.newInstance().gotoFloatView(true);
        // Logged out, neither call starts anything.
        assertNull(next());
    }

    @Test
    public void floatWindowShownBeforeInitDoesNothing() {
        freshLogIn();
        // A UserCenter that was never initialised; showing its float window must neither throw nor
        // undo the state the navigation list set.
        new UserCenter().showFloatWindow();
        pause(1500); // the navigation list
        assertTrue(SdkInfo.get().isOpenCustomer());
    }

    @Test
    public void passwordPageAskedWhenTheTabsHaveNoPersonalOneStillOpensTheCentre() {
        freshLogIn();
        VelvonexSDK.newInstance().gotoFloatView(true);
        Intent intent = next();
        UserCenterBean bean = (UserCenterBean) intent.getSerializableExtra("action_params");
        List<UserCenterItem> tabs = new ArrayList<>(bean.getItemList());
        // Drops the personal tab but keeps the id the call asked for, so the centre is asked for a
        // page none of its tabs has.
        tabs.removeIf(item -> "personal".equals(item.getItemIdentifier()));
        UserCenterBaseActivity centre = start(intent.putExtra("action_params", new UserCenterBean(bean.getId(), tabs)));
        // The centre still builds one page per remaining tab and stays open.
        assertEquals(tabs.size(), centre.myPagerAdapter.getViews().size());
        assertFalse(centre.isFinishing());
    }

    @Test
    public void centreHasTheNavigationTabs() {
        installBrowser();
        inBothOrientations((uid, screen) -> {
            UserCenterBaseActivity centre = open(false);
            // Opening the centre saves a red-point flag keyed by the user id in the preferences
            // file named in the call.
            assertTrue(SPUtil.getBooleanFromSharedPreferences("person_red_point" + uid, "velvonex_file"));
            List<View> pages = centre.myPagerAdapter.getViews();
            // Five tab views in the strip, matching the five pages checked below.
            assertEquals(5, ((ViewGroup) ((ViewGroup) centre.findViewById(R.id.jh_tab_layout)).getChildAt(0)).getChildCount());
            assertTrue(pages.get(0) instanceof PersonalCenterPortraitView);
            // Compared by simple name, since the class is not referenced directly here.
            assertEquals("CustomerView", pages.get(1).getClass().getSimpleName());
            assertTrue(pages.get(2) instanceof UserCenterFaqView);
            assertTrue(pages.get(3) instanceof AccountLoadView);
            assertTrue(pages.get(4) instanceof AccountWebView);

            clickTab(centre, 4);
            // The events tab loads its page into the centre's web view.
            assertEquals("https://www.example.com/events", shadowOf(centre.getWebView()).getLastLoadedUrl());
            clickTab(centre, 3);
            // The community tab opens its link in the browser installed above and closes the
            // centre.
            assertEquals("https://www.example.com/community", next().getDataString());
            assertTrue(centre.isFinishing());
        });
    }

    @Test
    public void deepLinkOpensItsTabOnlyWhenLoggedIn() {
        // The path after the host carries the tab id and the type query carries the sub id, as the
        // bean below shows: "5" and "7".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("velvonex://usercenter/x=5?type=7"));
        inBothOrientations((uid, screen) -> {
            // SchemeActivity only forwards the link: it finishes during setup, and the centre is
            // the next started screen.
            assertTrue(Robolectric.buildActivity(SchemeActivity.class, link).setup().get().isFinishing());
            Intent intent = next();
            UserCenterBean bean = (UserCenterBean) intent.getSerializableExtra("action_params");
            assertEquals("5", bean.getId());
            assertEquals("7", bean.getSubActivityId());
            UserCenterBaseActivity centre = start(intent);
            assertEquals(screen, centre.getClass());
            // Tab id 5 lands on pager position 4, the events tab, whose URL gains the sub id as
            // type=7.
            assertEquals(4, centre.myViewPager.getCurrentItem());
            assertEquals("https://www.example.com/events?type=7", shadowOf(centre.getWebView()).getLastLoadedUrl());
            clickTab(centre, 0);
            clickTab(centre, 4);
            // Leaving the tab and coming back loads the plain URL, so the sub id is applied only
            // on the first opening.
            assertEquals("https://www.example.com/events", shadowOf(centre.getWebView()).getLastLoadedUrl());
        });
        UserSystemImpl.getInstance().logout();
        assertTrue(Robolectric.buildActivity(SchemeActivity.class, link).setup().get().isFinishing());
        // Logged out, the link still closes SchemeActivity but starts no centre.
        assertNull(next());
    }

    @Test
    public void personalListShowsTheServerRowsItKnows() {
        inBothOrientations((uid, screen) -> {
            UserCenterBaseActivity centre = open(false);
            // bindEmail, also sent by the server, has no row.
            assertEquals(Arrays.asList("Change password", "Bind account", "Switch account", "Payment center",
                    "Redeem center", "User agreement", "Terms and settings", "Delete account"), personalRows(centre));
            // The header shows the logged-in user's name after the "Account: " prefix.
            TextView account = centre.getPersonalCenterManager().viewMap.get("personal").findViewById(R.id.jh_user);
            assertEquals("Account: " + AccountManager.newInstance().getUser().getName(), account.getText().toString());
        });
    }

    @Test
    public void protocolPageShowsTheServiceEmailAndGoesBack() throws Exception {
        inBothOrientations((uid, screen) -> {
            UserCenterBaseActivity centre = open(false);
            clickRow(centre, R.string.jh_use_protocol);
            View protocol = page(centre);
            assertTrue(protocol instanceof AccountUserProtocolView);
            TextView text = protocol.findViewById(R.id.jh_tv_content);
            // The service address arrives from the server after the page opens, hence waitFor.
            waitFor("service e-mail", () -> text.getText().toString().contains("support@example.com"));
            protocol.findViewById(R.id.jh_back).performClick();
            assertTrue(page(centre) instanceof PersonalCenterPortraitView);

            // The back key closes the sub-page first, then the screen.
            clickRow(centre, R.string.jh_use_protocol);
            pressBack(centre);
            assertTrue(page(centre) instanceof PersonalCenterPortraitView);
            assertFalse(centre.isFinishing());
            pressBack(centre);
            assertTrue(centre.isFinishing());
        });
        // Without the server the placeholder stays.
        server.stop();
        try {
            // Reads the protocol view from the manager's view map right after the centre opens,
            // without navigating to it.
            TextView text = open(false).getPersonalCenterManager().viewMap.get("useProtocol").findViewById(R.id.jh_tv_content);
            pause(1500); // the failed request
            assertTrue(text.getText().toString().contains("our customer service e-mail"));
        } finally {
            startServer();
        }
    }

    @Test
    public void termsPageLoadsTheTermsAndReloadsThemAfterADetail() {
        String terms = "https://www.example.com/terms/service.html";
        inBothOrientations((uid, screen) -> {
            UserCenterBaseActivity centre = open(false);
            clickRow(centre, R.string.jh_terms_configuration);
            assertTrue(page(centre) instanceof AccountTermsConfigurationView);
            assertEquals(terms, shadowOf(centre.getWebView()).getLastLoadedUrl());
            TermsConfigJsImpl js = (TermsConfigJsImpl) shadowOf(centre.getWebView()).getJavascriptInterface("android");
            assertTrue(js.getUrls().contains("https://www.example.com/terms/privacy.html"));
            // openDetail is called as the page would call it, then the web view moves to a detail
            // page.
            js.openDetail();
            centre.getWebView().loadUrl("https://www.example.com/terms/detail.html");
            // The first back after a detail reloads the terms in place; only the second back
            // returns to the personal page.
            page(centre).findViewById(R.id.jh_back).performClick();
            assertEquals(terms, shadowOf(centre.getWebView()).getLastLoadedUrl());
            page(centre).findViewById(R.id.jh_back).performClick();
            assertTrue(page(centre) instanceof PersonalCenterPortraitView);
        });
        // An empty terms link leaves the page blank.
        SdkInfo.get().getTermsConfiguration().setServiceTermsLink("");
        try {
            UserCenterBaseActivity centre = open(false);
            clickRow(centre, R.string.jh_terms_configuration);
            // With an empty link the web view never loads a URL.
            assertNull(shadowOf(centre.getWebView()).getLastLoadedUrl());
        } finally {
            SdkInfo.get().getTermsConfiguration().setServiceTermsLink(terms);
        }
    }

    @Test
    public void exchangeCentreListsCodesAndCopiesThem() {
        // The application's clipboard, read after each copy.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        inBothOrientations((uid, screen) -> {
            UserCenterBaseActivity centre = open(false);
            clickRow(centre, R.string.jh_exchange_center);
            View exchange = page(centre);
            assertTrue(exchange instanceof AccountExchangeCenterView);
            List<View> tabs = ((MyPagerAdapter) ((MyViewPager) exchange.findViewById(R.id.jh_view_pager)).getAdapter()).getViews();
            assertTrue(tabs.get(0) instanceof GiftBagCodeView);
            // The gift tab's list has two rows; the first shows its code.
            RecyclerView gifts = rows(tabs.get(0), 2);
            assertEquals("VX-EVENT-01", ((TextView) gifts.getChildAt(0).findViewById(R.id.jh_tv_exchange_code)).getText().toString());

            ViewGroup tabStrip = (ViewGroup) ((ViewGroup) exchange.findViewById(R.id.jh_tab_layout)).getChildAt(0);
            // Tapping the second tab in the exchange page's own strip moves its inner pager to
            // position 1.
            tabStrip.getChildAt(1).performClick();
            assertEquals(1, ((MyViewPager) exchange.findViewById(R.id.jh_view_pager)).getCurrentItem());
            RecyclerView codes = rows(tabs.get(1), 4);
            assertEquals("Starter pack", ((TextView) codes.getChildAt(0).findViewById(R.id.jh_tv_gift_name)).getText().toString());
            // Copying puts the row's code on the clipboard and confirms with a toast.
            codes.getChildAt(0).findViewById(R.id.jh_tv_copy_exchange_code).performClick();
            assertEquals("VX-STARTER-2025", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Copied", ShadowToast.getTextOfLatestToast());
            // The season reward has no code yet: nothing is copied.
            int toasts = ShadowToast.shownToastCount();
            // Counts toasts rather than reading the latest one, since the latest is still the
            // earlier "Copied" toast.
            codes.getChildAt(2).findViewById(R.id.jh_tv_copy_exchange_code).performClick();
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertEquals("VX-STARTER-2025", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        });
    }

    @Test
    public void emptyCodeListTakesTheLoadingStatus() {
        // A code view on a bare activity, whose adapter holds one item once its list is laid out.
        RecyclerView codes = rows(new PhysicalCodeView(Robolectric.buildActivity(Activity.class).setup().get()), 1);
        // Only the empty view is shown: there is no loading row to change.
        ((ExChangeCodeAdapter) codes.getAdapter()).setLoadViewStatus(false);
        // Setting the loading status on that list leaves its single child in place.
        assertEquals(1, codes.getChildCount());
    }

    @Test
    public void cancellationOpensTheDeletePageWhoseLeavingLogsOut() {
        inBothOrientations((uid, screen) -> {
            UserCenterBaseActivity centre = open(false);
            clickRow(centre, R.string.jh_account_destroy);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Cancelling the confirmation dialog starts nothing and leaves the centre open.
            dialog.findViewById(R.id.jh_cancel).performClick();
            assertNull(next());
            assertFalse(centre.isFinishing());

            clickRow(centre, R.string.jh_account_destroy);
            ShadowDialog.getLatestDialog().findViewById(R.id.jh_confirm).performClick();
            // Confirming closes the centre and starts the account delete screen.
            assertTrue(centre.isFinishing());
            Intent intent = next();
            assertEquals(AccountDeleteActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<AccountDeleteActivity> delete = Robolectric.buildActivity(AccountDeleteActivity.class, intent).setup();
            ViewGroup web = delete.get().findViewById(R.id.jh_web_layout);
            assertEquals("https://www.example.com/account/cancel.html", shadowOf((android.webkit.WebView) web.getChildAt(0)).getLastLoadedUrl());
            AccountDeleteJsImpl js = (AccountDeleteJsImpl) shadowOf((android.webkit.WebView) web.getChildAt(0)).getJavascriptInterface("android");
            // The web page is handed delete info naming the logged-in user's id.
            assertTrue(js.getDelInfo().contains("\"userId\":\"" + uid + "\""));

            // sent counts the OnLogout messages delivered so far; tearing the delete screen down
            // must add exactly one and clear the user.
            long logouts = sent("OnLogout");
            delete.pause().stop().destroy();
            assertEquals(logouts + 1, sent("OnLogout"));
            assertNull(AccountManager.newInstance().getUser());
        });
    }
}
