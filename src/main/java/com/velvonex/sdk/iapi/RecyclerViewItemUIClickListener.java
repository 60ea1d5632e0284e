/*
 * Lets a list adapter report which child view was clicked, with varargs row extras.
 */
package com.velvonex.sdk.iapi;

import android.view.View;

/**
 * Click on a view inside a list row; args carry the row data (e.g. args[0] is the Account).
 */
public interface RecyclerViewItemUIClickListener {

    void recyclerViewUIOnClick(View view, Object... args);
}
