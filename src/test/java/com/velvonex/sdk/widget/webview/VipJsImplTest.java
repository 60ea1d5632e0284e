/*
 * Calls the JavaScript bridge object registered under "android" on the user centre's web view
 * directly, as page script would. Each test logs a fresh guest in and opens tab 4. Replies are
 * read from the last URL the web view was told to load, because the bridge answers by loading
 * "javascript:" URLs. The two fields keep the centre and the web view's shadow from openWebTab for
 * the assertions.
 */
package com.velvonex.sdk.widget.webview;

import android.content.Intent;
import android.os.Looper;

import com.pelvero.jz3d.UserSystemImpl;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.ui.account.UserCenterTest;
import com.velvonex.testing.SdkTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "android" bridge of the user centre's web tab, called as the page calls it. */
public class VipJsImplTest extends SdkTest {

    private UserCenterBaseActivity centre;
    private ShadowWebView web;

    /** A fresh guest's centre on its web tab (Events), whose page gets the bridge. */
    private VipJsImpl openWebTab() {
        centre = UserCenterTest.open(false);
        UserCenterTest.clickTab(centre, 4);
        web = shadowOf(centre.getWebView());
        // Returns the object the centre added with addJavascriptInterface under that name; the
        // cast fails if another type is registered.
        return (VipJsImpl) web.getJavascriptInterface("android");
    }

    @Test
    public void pageGetsTheUserAndSendsSignedRequestsWhoseReplyReachesItsCallback() throws Exception {
        String uid = UserCenterTest.freshLogIn();
        VipJsImpl bridge = openWebTab();
        // getUser returns JSON text holding the uid as sdkUid and the session id as sdkToken.
        JSONObject user = new JSONObject(bridge.getUser());
        assertEquals(uid, user.getString("sdkUid"));
        assertEquals(AccountManager.newInstance().getUser().getSessionId(), user.getString("sdkToken"));

        // Action 3 sends the uri and body to the server and reports the reply to the function
        // named in callback. With close set to 1, the centre finishes afterwards, as asserted
        // below.
        bridge.postMessage("{\"action\":3,\"data\":{\"uri\":\"/v1/user/info\",\"body\":{},\"callback\":\"onInfo\",\"close\":1}}");
        waitFor("callback", () -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:onInfo("));
        String reply = web.getLastLoadedUrl();
        // Strips the "javascript:onInfo(" prefix and the final ")" to leave the JSON argument; for
        // example, javascript:onInfo({"ret":1}) gives {"ret":1}.
        JSONObject answer = new JSONObject(reply.substring("javascript:onInfo(".length(), reply.length() - 1));
        assertEquals(1, answer.getInt("ret"));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void resultsAndTaskLinksReachTheSdk() throws Exception {
        UserCenterTest.freshLogIn();
        VipJsImpl bridge = openWebTab();
        // An email result becomes the stored account's extra; it is applied asynchronously, hence
        // the wait.
        bridge.putResult("{\"type\":\"email\",\"content\":\"player@example.com\"}");
        waitFor("bound e-mail", () -> "player@example.com".equals(AccountManager.newInstance().getAccount().getExtra()));

        // Without task_id and activity_id, share and jump are ignored.
        UserCenterTest.installBrowser();
        bridge.share("{\"shard_id\":1}");
        bridge.jumpToLink("{\"jump_type\":2,\"jump_link\":\"https://www.example.com/events/1\"}");
        waitFor("nothing", () -> true);
        assertNull(UserCenterTest.next());
        assertFalse(centre.isFinishing());

        bridge.jumpToLink("{\"jump_type\":2,\"jump_link\":\"https://www.example.com/events/1\",\"task_id\":\"t1\",\"activity_id\":\"a1\"}");
        // With both ids present, the page is told to refresh with updateInfo(1), the link goes to
        // the browser, and the centre closes.
        waitFor("task completed", () -> "javascript:updateInfo(1)".equals(web.getLastLoadedUrl()));
        Intent page = UserCenterTest.next();
        assertEquals("https://www.example.com/events/1", page.getDataString());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void resultWithoutAStoredAccountIsDropped() throws Exception {
        UserCenterTest.freshLogIn();
        VipJsImpl bridge = openWebTab();
        // Logging out clears the stored account, so the result below has no account to update.
        UserSystemImpl.getInstance().logout();
        // The page calls the bridge on its own thread.
        Thread page = new Thread(() -> bridge.putResult("{\"type\":\"phone\",\"content\":\"5550100\"}"));
        page.start();
        page.join();
        // Runs anything the bridge posted to the main thread before the account is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountManager.newInstance().getAccount());
    }
}
