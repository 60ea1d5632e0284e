/*
 * Gives every SDK screen the same start: after the framework onCreate, the window switches to
 * full-screen immersive mode. It also offers helpers for a progress dialog through DialogHelper
 * and for moving to the next screen. Moving on always finishes the current screen, so a flow keeps
 * one SDK screen on the stack. The game's pending result travels along to whichever screen
 * finishes last.
 */
package com.velvonex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvonex.sdk.widget.DialogHelper;

/**
 * Base of every SDK screen. Subclasses call initVariable/initListener/initView themselves from
 * their own onCreate, in the order they need; this class never calls them.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, when the window and its decor view exist.
        hideBottomUIMenu();
    }

    public abstract void initVariable();

    public abstract void initListener();

    public abstract void initView();

    /**
     * Modal progress dialog with the given text.
     */
    public void showMyDialog(int stringResId) {
        DialogHelper.showProgressDialog(this, stringResId);
    }

    /**
     * Safe to call when no dialog is showing.
     */
    public void hideMyDialog() {
        DialogHelper.hideProgressDialog();
    }

    /**
     * Result of a login or register step. Screens that end the flow override it.
     */
    public <T> void handlerResult(int code, T data) {
    }

    /**
     * Replaces this screen with target. The result this screen owes (request code 332 of the game
     * activity) is forwarded to target, so the last screen of the flow answers the game directly.
     */
    public void startActivityForResult(Class<?> target, Bundle params) {
        Intent intent = new Intent(this, target);
        // The target finds the bundle under the extra key action_params.
        intent.putExtra("action_params", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        // Zero for both resources turns off the open and close animations, so the swap looks like
        // one screen changing in place.
        overridePendingTransition(0, 0);
        // After forwarding, this screen no longer owes a result, so it closes and Back skips over
        // it.
        finish();
    }

    /**
     * Hides the navigation and status bars (sticky immersive), as the game around the SDK does.
     */
    protected void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
