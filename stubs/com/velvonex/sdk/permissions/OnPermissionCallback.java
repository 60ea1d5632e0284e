// Stands in for XXPermissions (com.github.getActivity:XXPermissions): OnPermissionCallback, used without import from this package.
package com.velvonex.sdk.permissions;

import java.util.List;

interface OnPermissionCallback {

    /** all: every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one of them is permanently denied. */
    void onDenied(List<String> permissions, boolean never);
}
