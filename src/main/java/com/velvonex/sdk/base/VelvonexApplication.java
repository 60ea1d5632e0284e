/*
 * Application subclass with multidex support that hands the application context to the SDK when
 * the process starts.
 */
package com.velvonex.sdk.base;

import androidx.multidex.MultiDexApplication;

import com.velvonex.sdk.VelvonexSDK;

public class VelvonexApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        VelvonexSDK.newInstance().onCreateApplication(getApplicationContext());
    }

}
