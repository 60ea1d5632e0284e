/*
 * Checks the personal centre's account-switch row. A package meta-data flag hides the row. When
 * the row is shown, its confirmation dialog either logs the player out and notifies the game, or
 * on cancel leaves the session and the centre as they were. The helpers rewrite the app's manifest
 * meta-data through Robolectric and scan the centre's list children for a row's text; opening the
 * centre and tapping a row are delegated to BindAccountTest.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching account from the personal centre's accountChange row. */
public class SwitchAccountRowTest extends SdkTest {

    /**
     * Stores the flag as the string "true" or "false" in the package's meta-data via Robolectric's
     * mutable package info. The test sets it before each openCenter call, so the centre opened
     * next is built with that value.
     */
    private static void hideSwitch(boolean hide) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("velvonex_hide_switch", String.valueOf(hide));
    }

    /**
     * Resolves the string resource and compares it with the jh_item text of each attached child.
     * Only children currently laid out are checked, so a row outside the visible area counts as
     * not shown.
     */
    private static boolean shows(Activity centre, int text) {
        RecyclerView list = centre.findViewById(R.id.jh_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (centre.getString(text).contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.jh_item)).getText())) {
                return true;
            }
        }
        return false;
    }

    // Yes logs out and tells the game (OnLogout), closing the centre; No only closes the question;
    // meta-data velvonex_hide_switch=true hides the row.
    @Test
    public void switchRowLogsOutAndTellsTheGame() {
        logIn();
        hideSwitch(true);
        Activity hidden = BindAccountTest.openCenter(false, false);
        // Waiting for the bind row first proves the list is populated. Without it, the assertFalse
        // below could pass only because the rows had not loaded yet.
        waitFor("rows", () -> shows(hidden, R.string.jh_bind_account));
        assertFalse(shows(hidden, R.string.jh_account_switch));

        hideSwitch(false);
        Activity centre = BindAccountTest.openCenter(false, false);
        BindAccountTest.tapRow(centre, R.id.jh_recycler_view, R.string.jh_account_switch);
        // The latest dialog is the confirmation question the tap just opened.
        View no = ShadowDialog.getLatestDialog().findViewById(R.id.jh_cancel_btn);
        no.performClick();
        assertFalse(centre.isFinishing());
        assertNotNull(AccountManager.newInstance().getUser());

        // Counted before the confirming tap, so the check demands exactly one more OnLogout; for
        // example, 2 before means 3 after.
        long before = sent("OnLogout");
        BindAccountTest.tapRow(centre, R.id.jh_recycler_view, R.string.jh_account_switch);
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_confirm_btn).performClick();
        assertEquals(before + 1, sent("OnLogout"));
        assertTrue(centre.isFinishing());
        assertEquals(null, AccountManager.newInstance().getUser());
    }
}
