/*
 * Callbacks that mirror Activity result, back-press and destroy events.
 */
package com.velvonex.sdk.iapi.common;

import android.content.Intent;

public interface IView {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onDestroy();
}
