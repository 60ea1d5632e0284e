/*
 * Exercises the float button the SDK places over the game and the menu it opens, finding both
 * among the views the window manager holds. Tests log a guest in and cycle onPause/onResume so the
 * button is shown anew, then tap it to open the menu. They check which activity or browser link
 * each item starts, how red dots follow the read state and support replies, that no button appears
 * while the server is unreachable, and where a drag near a display cutout comes to rest.
 */
package com.velvonex.sdk.usercenter.floatwindow;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.jz3d.UserSystemImpl;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.ui.account.UserCenterTest;
import com.velvonex.sdk.usercenter.R;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.testing.SdkTest;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The float button and its menu, over the window manager the button is added to. The SDK's button
 * keeps the window manager of the screen that first initialised it, so the button test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FloatViewTest extends SdkTest {

    /** The float window now added to the window manager: the button (logo) or the opened menu. */
    private static View window(boolean menu) {
        // Idles first so that window adds and removes posted to the main looper are already
        // reflected in the list.
        shadowOf(Looper.getMainLooper()).idle();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Both windows contain jh_red_point; the presence of jh_menu tells the open menu from
            // the button, so menu=false returns the logo window.
            if ((v.findViewById(R.id.jh_menu) != null) == menu && v.findViewById(R.id.jh_red_point) != null) {
                return v;
            }
        }
        return null;
    }

    /** A fresh guest, then the game goes to the background and back (onPause/onResume), which shows the button anew. */
    private static String loggedInWithButton() {
        String uid = logIn();
        waitFor("float button after login", () -> window(false) != null);
        pauseAndResume();
        return uid;
    }

    private static void pauseAndResume() {
        VelvonexSDK.newInstance().onPause();
        // onPause must remove the button, so the one seen after onResume is newly shown.
        assertNull(window(false));
        VelvonexSDK.newInstance().onResume();
        waitFor("float button", () -> window(false) != null);
    }

    private static View openMenu() {
        View logo = window(false);
        long t = SystemClock.uptimeMillis();
        // A DOWN followed by an UP at the same point and time reads as a tap rather than a drag.
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        View menu = window(true);
        RecyclerView items = menu.findViewById(R.id.jh_recycler_view);
        // The test runner does not lay out the menu window. The list is measured and laid out by
        // hand at 2000x100 so its item children exist; item() depends on this.
        items.measure(0, 0);
        items.layout(0, 0, 2000, 100);
        return menu;
    }

    private static View item(View menu, int position) {
        // Child indexes equal adapter positions here only because the hand layout starts at the
        // top and all five items fit.
        return ((RecyclerView) menu.findViewById(R.id.jh_recycler_view)).getChildAt(position);
    }

    private static int redDot(View view) {
        return view.findViewById(R.id.jh_red_point).getVisibility();
    }

    @Test
    public void buttonMenuOpensTheCentreOrBrowserWithRedDotsAndNoButtonWithoutList() throws Exception {
        String uid = loggedInWithButton();
        assertEquals(View.VISIBLE, redDot(window(false)));
        View menu = openMenu();
        assertNull(window(false));
        assertEquals(5, ((RecyclerView) menu.findViewById(R.id.jh_recycler_view)).getChildCount());
        // Opening the menu stores the read mark under key "red_point" plus the uid, in the
        // velvonex_file preferences.
        assertTrue(SPUtil.getBooleanFromSharedPreferences("red_point" + uid, "velvonex_file"));

        item(menu, 0).performClick();
        Intent centre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.velvonex.sdk.ui.account.UserCenterPortraitActivity", centre.getComponent().getClassName());
        // Item 0 opens the portrait user centre and passes that menu entry's bean, whose id is
        // "1".
        assertEquals("1", ((UserCenterBean) centre.getSerializableExtra("action_params")).getId());

        // Community is type 3: the browser gets its link.
        UserCenterTest.installBrowser();
        item(menu, 3).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/community", web.getDataString());

        // Red dots: the opened menu marked the button's dot read; an unread support reply lights
        // the button and the customer item again.
        pauseAndResume();
        // The button's dot stays hidden after reopening, because the menu was already opened once.
        assertEquals(View.GONE, redDot(window(false)));

        server.supportReply(uid, "Your purchase has arrived.");
        pauseAndResume();
        // Unread state is fetched after resume, so the dot is awaited rather than checked at once.
        waitFor("customer red dot", () -> redDot(window(false)) == View.VISIBLE);
        menu = openMenu();
        assertEquals(View.VISIBLE, redDot(item(menu, 0)));
        assertEquals(View.VISIBLE, redDot(item(menu, 1)));
        assertEquals(View.GONE, redDot(item(menu, 2)));

        // No button while the navigation list cannot be fetched.
        VelvonexSDK.newInstance().onPause();
        server.stop();
        try {
            VelvonexSDK.newInstance().onResume();
            // pause keeps the main looper running, so the failing request finishes before the
            // window list is checked.
            pause(1500); // the failed request
            assertNull(window(false));
        } finally {
            // Runs even when an assertion fails, restarting the server on the configured port so
            // the remaining steps and later tests have it.
            startServer();
        }
        // With the server back, resuming fetches the list again and the button returns.
        VelvonexSDK.newInstance().onResume();
        waitFor("float button", () -> window(false) != null);
        assertNotNull(window(false));
    }

    @Test
    public void logoSnappedLeftAtTheCutoutMovesBelowIt() {
        // Landscape puts the screen's short side vertical; the cutout rectangle below is given in
        // these coordinates.
        RuntimeEnvironment.setQualifiers("land");
        logIn();
        // The window's insets report a cutout on the left edge, centred on the 320 px tall screen.
        Object root = AndroidManager.getIns().getCurrActivity().getWindow().getDecorView().getViewRootImpl();
        // Writes the cutout into the insets state of the current activity's view root by
        // reflection.
        Object insets = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(root, "getInsetsController"), "getState");
        ReflectionHelpers.callInstanceMethod(insets, "setDisplayCutout", ClassParameter.from(DisplayCutout.class,
                new DisplayCutout(Insets.of(80, 0, 0, 0), new Rect(0, 110, 80, 210), null, null, null)));
        // Clearing the cached insets makes the next insets computation include the cutout just
        // set.
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        // An empty item list is enough, since only the logo's drag and snap are tested.
        FloatView floatView = new FloatView(new ArrayList<>());
        floatView.show();
        shadowOf(Looper.getMainLooper()).idle();

        // Dragged to the cutout's height on the left half and let go: it snaps to the edge.
        long t = SystemClock.uptimeMillis();
        floatView.logoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The move ends at x 100 on the left half and y 160, inside the cutout's vertical span of
        // 110 to 210.
        floatView.logoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 160, 0));
        floatView.logoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 160, 0));
        // One second of looper time lets the snap finish before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, floatView.wmParams.x);
        // x 0 means the logo snapped to the left edge; y above 210 means it was pushed past the
        // cutout's bottom edge.
        assertTrue("y " + floatView.wmParams.y, floatView.wmParams.y > 210);
        floatView.dismiss();
        // Dismissing the view and logging out keep this button and session out of later tests.
        UserSystemImpl.getInstance().logout();
    }
}
