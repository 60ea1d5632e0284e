// Stands in for XXPermissions (com.github.getActivity:XXPermissions): AndroidVersion, used without import from this package.
package com.velvonex.sdk.permissions;

import android.os.Build;

final class AndroidVersion {

    private AndroidVersion() {
    }

    static boolean isAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
