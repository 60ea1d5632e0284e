/*
 * The SDK invokes this single method after a logout that happens inside its own screens.
 */
package com.velvonex.sdk.iapi.account;

/**
 * Set by the game through VelvonexSDK.setAccountActionCallback; told when the player logged out
 * from inside the SDK (account switch or deletion).
 */
public interface IAccountActionCallback {

    void onAccountLogout();
}
