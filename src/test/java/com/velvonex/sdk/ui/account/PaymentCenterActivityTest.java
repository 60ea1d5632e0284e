/*
 * Opens the payment records from the personal page of the user centre and checks the web screen
 * that shows them. It covers the URL the screen loads, the retry layout after a failed load, and
 * the page's exit call closing the screen. started finds the records screen among everything the
 * application started, since login tips are started too.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.widget.BindAccountTest;
import com.velvonex.sdk.widget.webview.PaymentCenterJsImpl;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentCenterActivityTest extends SdkTest {

    /** The started screen of this class, past others (login tips). */
    public static Intent started(Class<?> screen) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(screen.getSimpleName(), () -> {
            Intent next;
            // Drains every started intent on each poll and keeps the last one whose component is
            // the wanted class; the others are consumed, and waitFor polls again until a match has
            // been seen.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void paymentRecordsFromThePersonalCenter() {
        logIn();
        // The user centre as the float window opens it, on its personal page.
        UserCenterBaseActivity centre = BindAccountTest.openCenter(false, false);
        BindAccountTest.tapRow(centre, R.id.jh_recycler_view, R.string.jh_payment_center);

        PaymentCenterActivity records = Robolectric.buildActivity(PaymentCenterActivity.class,
                started(PaymentCenterActivity.class)).setup().get();
        WebView web = (WebView) ((ViewGroup) records.findViewById(R.id.jh_web_layout)).getChildAt(0);
        assertEquals("https://payment.example/pay/module/paymentrecord.html#/", shadowOf(web).getLastLoadedUrl());

        // A failed load shows the retry layout; tapping it loads the records again.
        records.onPageError(web, null, null);
        View error = records.findViewById(R.id.jh_error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Tapping the error layout shows the web view again and reloads the same URL.
        error.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://payment.example/pay/module/paymentrecord.html#/", shadowOf(web).getLastLoadedUrl());

        // The page's exit closes the screen.
        ((PaymentCenterJsImpl) shadowOf(web).getJavascriptInterface("android")).callExit();
        assertTrue(records.isFinishing());
    }
}
