package com.pelvero.jz3d;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameStartTest extends SdkTest {

    @Test
    public void initThroughTheWrapperSendsOnInit() {
        Robolectric.buildActivity(GYMainActivity.class).setup();
        SdkApiBase.getInstance().initSDK();
        waitFor("OnInit", () -> sent("OnInit") == 1);
    }
}
