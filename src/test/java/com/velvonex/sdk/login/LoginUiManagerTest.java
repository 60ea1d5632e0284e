/*
 * Checks that VelvonexSDK.login falls back to BaseLoginUi when the Japan login UI is absent. On a
 * fresh game the callback stays silent and the game activity is asked to start
 * IndexProtocolActivity for request code 332.
 */
package com.velvonex.sdk.login;

import com.pelvero.jz3d.GYMainActivity;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.ui.account.IndexProtocolActivity;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginUiManagerTest extends SdkTest {

    /** LoginUiType names the absent Japan UI first; it is skipped and BaseLoginUi opens the login screens. */
    @Test
    public void loginUsesBaseLoginUiWhenTheJapanUiIsAbsent() {
        GYMainActivity game = startGame();
        List<Integer> codes = new ArrayList<>();
        VelvonexSDK.newInstance().login((code, result) -> codes.add(code));

        assertFalse(LoginUiManager.get().isJapanLoginUi());
        assertTrue("no answer before the screens close, got " + codes, codes.isEmpty());
        // getNextStartedActivityForResult removes what it returns, so this reads the first start
        // queued after login, the agreement screen.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(332, started.requestCode);
        assertEquals(IndexProtocolActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
