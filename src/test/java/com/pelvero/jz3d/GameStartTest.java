package com.pelvero.jz3d;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.testing.SdkTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameStartTest extends SdkTest {

    @Test
    public void initThroughTheWrapperSendsOnInit() {
        long before = sent("OnInit");
        startGame();
        assertEquals(before + 1, sent("OnInit"));
    }

    @Test
    public void reportedUserBecomesTheSdkUser() {
        String uid = logIn();
        assertEquals(uid, AccountManager.newInstance().getUser().getUid());
    }
}
