/*
 * Delivers the granted and the denied permission names together in a single call.
 */
package com.velvonex.sdk.iapi.callback;

import java.util.List;

/**
 * Answer of VelvonexSDK.requestPermission: the permissions granted and those denied.
 */
public interface PermissionCallBack {

    void onCall(List<String> granted, List<String> denied);
}
