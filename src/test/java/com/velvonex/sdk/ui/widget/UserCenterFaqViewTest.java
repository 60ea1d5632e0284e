/*
 * Drives the user centre's FAQ tab the way a game reaches it. A guest logs in, the SDK is asked
 * for the float view, and the user-centre activity it requested is built from that intent; the
 * third tab is then selected. Tests read the category tiles from the grid adapter, open a
 * category's question list and one answer, and walk back with the back button. The default locale
 * is changed in one test and restored after every test, because the categories shown depend on it.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.ui.account.UserCenterTest;
import com.velvonex.testing.SupportTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterFaqViewTest extends SupportTest {

    /**
     * Captured when the instance is built, before a test changes it. JUnit builds a new instance
     * per test, so each test restores the locale it started with.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Depth-first search of the view tree that returns the first UserCenterFaqView found, or null
     * when none is attached.
     */
    private static UserCenterFaqView find(View view) {
        if (view instanceof UserCenterFaqView) {
            return (UserCenterFaqView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                UserCenterFaqView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the user centre as the game does and returns its faq tab once the tiles are there. */
    private static UserCenterFaqView openFaq() {
        UserCenterTest.freshLogIn();
        VelvonexSDK.newInstance().gotoFloatView(false);
        // Robolectric records startActivity calls without running them, so the intent is taken
        // from the recorded list. The class-name prefix matches both orientations of the centre.
        Intent open = started(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().startsWith("com.velvonex.sdk.ui.account.UserCenter"));
        // Picks the activity class from the component's suffix, so the activity built is the one
        // the SDK asked for.
        Class<? extends Activity> center = open.getComponent().getClassName().endsWith("PortraitActivity")
                ? UserCenterPortraitActivity.class : UserCenterActivity.class;
        Activity activity = Robolectric.buildActivity(center, open).setup().get();
        // The stand-in's navigation list: personal, customer, faq, community.
        ((TabLayout) activity.findViewById(R.id.jh_tab_layout)).getTabAt(2).view.performClick();
        // Idling lets the tab switch attach the FAQ view before the tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        UserCenterFaqView faq = find(activity.getWindow().getDecorView());
        GridView tiles = faq.findViewById(R.id.jh_faq_grid_view);
        // The tiles depend on a server reply, so the adapter is set only after that reply is
        // handled on the main looper.
        waitFor("tiles", () -> tiles.getAdapter() != null);
        return faq;
    }

    /**
     * getView with a null convertView inflates a fresh tile for each position, so every name is
     * read even when the grid has not been laid out.
     */
    private static List<String> tiles(UserCenterFaqView faq) {
        GridView grid = faq.findViewById(R.id.jh_faq_grid_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.jh_faq_item_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void tilesQuestionsAndAnswers() {
        UserCenterFaqView faq = openFaq();
        assertEquals(Arrays.asList(text(R.string.jh_faq_login), text(R.string.jh_faq_recharge),
                text(R.string.jh_faq_game), text(R.string.jh_faq_other)), tiles(faq));
        GridView grid = faq.findViewById(R.id.jh_faq_grid_view);
        // Position 1 is the recharge tile, following the order asserted above.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.jh_back).getVisibility());

        RecyclerView questions = faq.findViewById(R.id.jh_recycler_view);
        assertEquals(1, questions.getAdapter().getItemCount());
        // The question list has not been laid out and has no children, so the row is created and
        // bound by hand before it is clicked.
        RecyclerView.ViewHolder row = questions.getAdapter().createViewHolder(questions, 0);
        questions.getAdapter().bindViewHolder(row, 0);
        assertEquals("1.My purchase did not arrive", ((TextView) row.itemView.findViewById(R.id.jh_item)).getText().toString());
        row.itemView.performClick();
        assertEquals("Wait a few minutes and log in again.\nIf it is still missing, contact support.",
                ((TextView) faq.findViewById(R.id.jh_tv_content)).getText().toString());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.jh_content_layout).getVisibility());

        // The first back press hides the answer; the second returns from the question list to the
        // tile grid.
        faq.findViewById(R.id.jh_back).performClick();
        assertEquals(View.GONE, faq.findViewById(R.id.jh_content_layout).getVisibility());
        faq.findViewById(R.id.jh_back).performClick();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.jh_faq_layout).getVisibility());
    }

    @Test
    public void aCategoryWithoutEntriesGetsNoTile() {
        // Under Locale.JAPAN only the login category has entries, so it is the only tile; empty
        // categories get none.
        Locale.setDefault(Locale.JAPAN);
        assertEquals(Collections.singletonList(text(R.string.jh_faq_login)), tiles(openFaq()));
    }
}
