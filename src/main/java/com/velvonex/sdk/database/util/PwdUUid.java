/*
 * Derives a name-based UUID from the app's package name once, caches it, and returns its string
 * form. The result is identical on every call and every run for the same package.
 */
package com.velvonex.sdk.database.util;

import com.velvonex.sdk.base.AndroidManager;

import java.util.UUID;

public class PwdUUid {
    private static UUID uuid = null;

    public static String getEncryptedPwd() {
        if (null == uuid) {
            synchronized (PwdUUid.class) {
                if (null == uuid) {
                    String packageName = AndroidManager.getIns().getContext().getPackageName();
                    uuid = java.util.UUID.nameUUIDFromBytes(packageName.getBytes());
                }
            }
        }

        return uuid.toString();
    }
}
