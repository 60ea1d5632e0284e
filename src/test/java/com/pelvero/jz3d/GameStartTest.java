/*
 * Starts the game activity under Robolectric with SdkTest's helpers and checks that starting sends
 * exactly one more OnInit, that a login's uid becomes the SDK account user, and that
 * GYMainActivity keeps an EditText's text across a save, destroy and recreate.
 */
package com.pelvero.jz3d;

import android.os.Bundle;
import android.widget.EditText;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class GameStartTest extends SdkTest {

    @Test
    public void initThroughTheWrapperSendsOnInit() {
        // Counting first makes the check hold even if OnInit was already sent earlier in the
        // process.
        long before = sent("OnInit");
        startGame();
        assertEquals(before + 1, sent("OnInit"));
    }

    @Test
    public void reportedUserBecomesTheSdkUser() {
        String uid = logIn();
        assertEquals(uid, AccountManager.newInstance().getUser().getUid());
    }

    /** After a rotation the game screen gets back the view state it saved. */
    @Test
    public void rotatedGameGetsBackItsViewState() {
        ActivityController<GYMainActivity> before = Robolectric.buildActivity(GYMainActivity.class).setup();
        EditText typed = new EditText(before.get());
        // Android saves and restores view state by id, so both EditTexts must carry id 7 for the
        // text to come back.
        typed.setId(7);
        before.get().setContentView(typed);
        typed.setText("player's note");
        Bundle saved = new Bundle();
        before.pause().saveInstanceState(saved).stop().destroy();

        ActivityController<GYMainActivity> after = Robolectric.buildActivity(GYMainActivity.class).create(saved);
        EditText shown = new EditText(after.get());
        shown.setId(7);
        after.get().setContentView(shown);
        // Restore comes after start and before postCreate, so the new view must be the content
        // before this call.
        after.start().restoreInstanceState(saved).postCreate(saved).resume();
        assertEquals("player's note", shown.getText().toString());
    }
}
