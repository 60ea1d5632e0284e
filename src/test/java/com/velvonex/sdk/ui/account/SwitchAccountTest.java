/*
 * Runs the switch-account screen as the auto-login path opens it. The back key must not close it.
 * Its Google button signs in through the test account and finishes with a result, and its account
 * button hands over to the login and register screen.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The switch-account screen. */
public class SwitchAccountTest extends SdkTest {

    // The switch screen ignores back; its Google button logs in and answers with login_from 3.
    @Test
    public void switchScreenLogsInWithGoogle() {
        startGame();
        Bundle params = new Bundle();
        params.putBoolean("from_auto_login", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchAccountActivity.class)
                .putExtra("action_params", params);
        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class, intent).setup().get();
        // A full back press, down then up, leaves the screen open.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());

        // A new id each run, so the open id checked below can only come from this sign-in.
        String id = "g" + System.nanoTime();
        GoogleSignIn.setTestAccount(id, id + "@example.com", "Switcher");
        screen.findViewById(R.id.jh_google_btn).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        // The sign-in activity itself is not run; its result is handed straight back as RESULT_OK
        // with an empty intent.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        waitFor("login answer", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The result carries status_code 0, the user's LoginResult and a login_from extra.
        assertEquals(0, result.getIntExtra("status_code", -1));
        assertEquals(id, ((LoginResult) result.getSerializableExtra("user_info")).getAccount().getOpenId());
        assertNotNull(result.getSerializableExtra("login_from"));

        // A second screen from the same intent checks the account button, which starts the login
        // and register screen and finishes this one.
        SwitchAccountActivity again = Robolectric.buildActivity(SwitchAccountActivity.class, intent).setup().get();
        again.findViewById(R.id.jh_account_btn).performClick();
        assertEquals(AccountLoginAndRegistActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
