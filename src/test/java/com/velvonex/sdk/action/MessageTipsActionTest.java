/*
 * Checks how the popup lists that come with login and payment replies turn into
 * TextMsgTipsActivity, ImageMsgTipsActivity and QueueMsgTipsActivity screens, and the popup_show
 * and popup_click events logged to AppsFlyer. shown waits for the intent the SDK started, then
 * builds that activity resumed and focused, so views and clicks can be checked. Payment tips are
 * registered with server.addTip before logIn. A purchase and its checkout page then lead to them
 * being shown.
 */
package com.velvonex.sdk.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.msgtips.ImageMsgTipsActivity;
import com.velvonex.sdk.ui.pay.PayActivity;
import com.velvonex.sdk.ui.msgtips.QueueMsgTipsActivity;
import com.velvonex.sdk.ui.msgtips.TextMsgTipsActivity;
import com.velvonex.sdk.ui.msgtips.WebMsgTipActivity;
import com.velvonex.sdk.ui.widget.UserScoreDialog;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.widget.webview.PayJsImpl;
import com.velvonex.testing.SupportTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTipsActionTest extends SupportTest {

    /**
     * Parses a tip literal into the JsonObject that addTip takes; malformed JSON throws.
     */
    private static JsonObject tip(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Matches an AppsFlyer event by name and by the text "id":N, in its value. The trailing comma
     * keeps id 3 from matching 31 or 32.
     */
    private static boolean logged(String action, int tipId) {
        return AppsFlyerLib.getLoggedEvents().stream().anyMatch(e -> e.getKey().equals(action)
                && String.valueOf(e.getValue()).contains("\"id\":" + tipId + ","));
    }

    private static <T extends Activity> T shown(Class<T> type) {
        // Waits until the SDK has started this activity, then builds it from that intent.
        return shown(type, waitStarted(type));
    }

    private static <T extends Activity> T shown(Class<T> type, Intent intent) {
        // Fails with the class name as the message when no intent was started.
        assertNotNull(type.getSimpleName(), intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // setup() does not give the window focus, so it is sent separately to match a popup the
        // user can see.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    @Test
    public void loginPopupShowsOnceAndCloses() {
        String uid = logIn();
        // The login reply carries the Welcome popup with tip id 1, shown as a text popup.
        TextMsgTipsActivity popup = shown(TextMsgTipsActivity.class);
        assertEquals("Welcome", ((TextView) popup.findViewById(R.id.jh_title)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.jh_close).getVisibility());
        // Both the show and the close are reported asynchronously with tip id 1, so each is
        // polled.
        waitFor("popup_show", () -> logged("popup_show", 1));
        popup.findViewById(R.id.jh_close).performClick();
        assertTrue(popup.isFinishing());
        waitFor("popup_click", () -> logged("popup_click", 1));

        // The next login of the same user: the server knows the popup was seen.
        String session = AccountManager.newInstance().getUser().getSessionId();
        // Sends the same uid and session token with a new user name. The changed name proves the
        // second login has finished.
        SdkApiBase.getInstance().extraAPI(103, "{\"loginInfo\":{\"uid\":\"" + uid + "\",\"token\":\"" + session
                + "\"},\"jsonInfo\":{\"content\":{\"data\":{\"user_name\":\"again\"}}}}");
        waitFor("second login", () -> "again".equals(AccountManager.newInstance().getUser().getName()));
        // The tips reply arrives after the login itself, hence the pause. After it, no text popup
        // may have been started.
        pause(1000); // the tips reply
        assertNull(started(TextMsgTipsActivity.class));
    }

    @Test
    public void paymentPopupsByTypeUntilTheListEnds() {
        // Five and a half hours ahead: (5 * 3600 + 30 * 60) * 1000 = 19,800,000 ms.
        long end = TimeUtil.unixTime() + (5 * 3600 + 30 * 60) * 1000L;
        // Tips 31 to 35 come in list order. The test expects 33, which has no content, to be
        // skipped, and nothing after 34, which has status 3, to be shown.
        server.addTip(2, tip("{\"id\":31,\"type\":1,\"status\":1,\"content\":{\"title\":\"Sale\",\"image\":\"\","
                + "\"jump_type\":1,\"jump_link\":\"https://www.example.com/sale\"}}"));
        server.addTip(2, tip("{\"id\":32,\"type\":3,\"status\":2,\"content\":{\"title\":\"Queue\",\"description\":\"Wait\","
                + "\"end_time\":" + end + "}}"));
        server.addTip(2, tip("{\"id\":33,\"type\":2,\"status\":2}"));
        server.addTip(2, tip("{\"id\":34,\"type\":2,\"status\":3,\"content\":{\"title\":\"Stop\",\"description\":\"\"}}"));
        server.addTip(2, tip("{\"id\":35,\"type\":2,\"status\":2,\"content\":{\"title\":\"Late\",\"description\":\"\"}}"));
        logIn();
        waitStarted(TextMsgTipsActivity.class);
        // Reports role r1 on server s1, the role the purchase below names.
        SdkApiBase.getInstance().extraAPI(101, "{\"uServerId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\","
                + "\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"roleCreateTime\":\"1\",\"serverTime\":\"1\","
                + "\"remainGold\":\"0\",\"remainGoldBind\":\"0\"}");
        // With this web pay status the purchase opens PayActivity, which the next wait looks for.
        server.setWebPayStatus("1");
        SdkApiBase.getInstance().purchase("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"orderId\":\"cp-1\","
                + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productDesc\":\"gems\",\"payMoney\":99,"
                + "\"productCount\":1,\"roleLevel\":3,\"notifyURL\":\"https://game.example/notify\"}");
        waitFor("checkout page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Builds the started PayActivity so its web view and the bridge registered as "android"
        // can be reached.
        PayActivity checkout = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup().get();
        // The checkout page reports the payment it confirmed.
        ((PayJsImpl) shadowOf((WebView) checkout.findViewById(R.id.jh_web_view)).getJavascriptInterface("android"))
                .notifyPayResult("{\"status_code\":1,\"msg\":\"paid\",\"order_sn\":\"VX1\"}");
        // The rating dialog follows the payment result; by then the payment popups have been
        // started.
        waitFor("rating popup", () -> ShadowDialog.getLatestDialog() instanceof UserScoreDialog);

        Intent imagePopup = started(ImageMsgTipsActivity.class);
        Intent queuePopup = started(QueueMsgTipsActivity.class);
        // No popup for the item without content, none after the item with status 3.
        assertNull(started(TextMsgTipsActivity.class));
        ImageMsgTipsActivity image = shown(ImageMsgTipsActivity.class, imagePopup);
        // Unlike the login popup, the image popup hides its close button. Clicking the picture
        // opens jump_link in WebMsgTipActivity.
        assertEquals(View.INVISIBLE, image.findViewById(R.id.jh_close).getVisibility());
        image.findViewById(R.id.jh_iv_content).performClick();
        assertEquals("https://www.example.com/sale", started(WebMsgTipActivity.class).getStringExtra("jump_link"));

        QueueMsgTipsActivity queue = shown(QueueMsgTipsActivity.class, queuePopup);
        // 19,800,000 ms left is five whole hours, shown with two digits as 05.
        assertEquals("05", ((TextView) queue.findViewById(R.id.jh_hour)).getText().toString());
        waitFor("seen", () -> logged("popup_show", 32));
    }
}
