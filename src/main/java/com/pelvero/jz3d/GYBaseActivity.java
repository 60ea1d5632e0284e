/*
 * Game activity base. The engine activity's own onCreate runs first, then the subclass builds the
 * script facade, which is stored in sdkApi.
 */
package com.pelvero.jz3d;

import android.content.Intent;
import android.os.Bundle;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

/**
 * Base of the game activity: hosts the engine view (UnityPlayerActivity) and creates the
 * script-facing SdkApiBase before the subclass's onCreate continues.
 */
public abstract class GYBaseActivity extends UnityPlayerActivity {

    /**
     * Null until onCreate has called initSdkApi.
     */
    protected SdkApiBase sdkApi;

    /** Creates the facade that scripts call; run once from onCreate. */
    protected abstract SdkApiBase initSdkApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the engine setup, so the subclass can already use the activity when it builds
        // the facade.
        sdkApi = initSdkApi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Language of the game's texts; the device language unless a subclass fixes one. */
    public String getDefaultLanguage() {
        // A lowercase ISO 639 code, for example "en" on an English device.
        return Locale.getDefault().getLanguage();
    }
}
