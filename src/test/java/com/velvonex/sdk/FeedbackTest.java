/*
 * Checks the SDK's feedback paths against the test server: the rating dialog's exits, the
 * standalone feedback dialog's checks and submission, the in-app review call with and without the
 * store package, and the feedback mail the wrapper composes. tracked looks at events logged
 * through AppsFlyerLib, rating opens a fresh UserScoreDialog on each call, and install adds a
 * package to the shadow package manager so later lookups find it.
 */
package com.velvonex.sdk;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.pelvero.jz3d.GYMainActivity;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.velvonex.customer.activity.CustomerActivity;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.widget.FeedbackDialog;
import com.velvonex.sdk.ui.widget.UserScoreDialog;
import com.velvonex.testing.SupportTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends SupportTest {

    private static boolean tracked(String event) {
        // True if any event logged so far has this key, so a single earlier match is enough.
        return AppsFlyerLib.getLoggedEvents().stream().anyMatch(e -> e.getKey().equals(event));
    }

    private static UserScoreDialog rating() {
        // The package name passed here is the one the store link must point at.
        VelvonexSDK.newInstance().showFeedback("com.pelvero.jz3d");
        return (UserScoreDialog) ShadowDialog.getLatestDialog();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void ratingGoodOpensTheStorePageAndFeedbackOpensTheForm() {
        logIn();
        UserScoreDialog dialog = rating();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jh_use_score_name, "JZ3D"),
                ((TextView) dialog.findViewById(R.id.jh_name)).getText().toString());
        dialog.findViewById(R.id.jh_good).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(tracked("comment_praise"));
        // The store intent must open the details page for that package and be pinned to
        // com.android.vending.
        Intent store = started(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals(Uri.parse("market://details?id=com.pelvero.jz3d"), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        // The navigation list has a customer item: feedback goes to the customer-service form.
        dialog = rating();
        dialog.findViewById(R.id.jh_feedback).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(tracked("comment_criticism"));
        // The bundle flag asks the customer screen to open straight into its edit form.
        assertTrue(started(CustomerActivity.class).getBundleExtra("custom").getBoolean("customer_open_edit"));

        dialog = rating();
        // Neither back nor close may start the customer screen, which the last assertion checks.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        dialog = rating();
        dialog.findViewById(R.id.jh_close).performClick();
        assertFalse(dialog.isShowing());
        assertNull(started(CustomerActivity.class));
    }

    @Test
    public void feedbackDialogSendsTheTextAndChecksIt() {
        String uid = logIn();
        // Built on the activity the SDK tracks as current after login.
        FeedbackDialog dialog = new FeedbackDialog(AndroidManager.getIns().getCurrActivity());
        dialog.show();
        EditText text = dialog.findViewById(R.id.jh_et_content);
        dialog.findViewById(R.id.jh_confirm).performClick();
        assertEquals(text(R.string.jh_feedback_tip), ShadowToast.getTextOfLatestToast());
        // 201 x's, the same too-long case as the customer form.
        text.setText(String.join("", Collections.nCopies(201, "x")));
        dialog.findViewById(R.id.jh_confirm).performClick();
        assertEquals(text(R.string.jh_feedback_tip_max), ShadowToast.getTextOfLatestToast());
        // Blank text passes the dialog's check; the server refuses it.
        text.setText("   ");
        dialog.findViewById(R.id.jh_confirm).performClick();
        waitFor("refused", () -> text(R.string.jh_feedback_fair).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the dialog open.
        assertTrue(dialog.isShowing());

        text.setText("The boss fight is too hard");
        dialog.findViewById(R.id.jh_confirm).performClick();
        waitFor("sent", () -> text(R.string.jh_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server holds exactly one accepted text for this uid, so the blank one was not
        // stored.
        assertEquals(Collections.singletonList("The boss fight is too hard"), server.feedback(uid));
        assertTrue(tracked("criticism_submit"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playReviewNeedsThePlayStore() {
        GYMainActivity game = startGame();
        AtomicReference<String> result = new AtomicReference<>();
        // Without the store package the callback reports code 1 and some message.
        VelvonexSDK.newInstance().showGoogleComment(game, (code, text) -> result.set(code + " " + text));
        waitFor("review failure", () -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("1 "));

        // With the store package installed, the review flow ends with code 0 and empty text.
        install("com.android.vending");
        result.set(null);
        VelvonexSDK.newInstance().showGoogleComment(game, (code, text) -> result.set(code + " " + text));
        waitFor("review flow", () -> result.get() != null);
        assertEquals("0 ", result.get());
    }

    @Test
    public void wrapperComposesTheFeedbackMail() {
        startGame();
        // With an address and player details, the wrapper starts an ACTION_SEND with no component,
        // which leaves the choice of app to the system.
        SdkApiBase.getInstance().extraAPI(3003, "{\"email\":\"support@example.com\",\"serverId\":\"s9\","
                + "\"playerId\":\"r9\",\"playerName\":\"Ann\"}");
        Intent mail = started(intent -> Intent.ACTION_SEND.equals(intent.getAction()));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertNull(mail.getComponent());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(text(R.string.jh_email_title).replace("%1$s", "JZ3D"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each body line is a label, its value and a newline; the device UUID is included too.
        assertTrue(body, body.contains(text(R.string.jh_email_server_id) + "s9\n"));
        assertTrue(body, body.contains(text(R.string.jh_email_role_id) + "r9\n"));
        assertTrue(body, body.contains(text(R.string.jh_email_role_name) + "Ann\n"));
        assertTrue(body, body.contains(DeviceInfo.getInstance().getDeviceUUID()));

        // Once this mail package is installed, the same call targets it directly.
        install("com.google.android.gm");
        SdkApiBase.getInstance().extraAPI(3003, "{\"email\":\"support@example.com\",\"serverId\":\"s9\","
                + "\"playerId\":\"r9\",\"playerName\":\"Ann\"}");
        assertEquals("com.google.android.gm", started(intent -> Intent.ACTION_SEND.equals(intent.getAction()))
                .getComponent().getPackageName());
    }
}
