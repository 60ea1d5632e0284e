// Stands in for Firebase Installations (com.google.firebase:firebase-installations): FirebaseInstallations. The
// installation id (FID) is made on this device, as the real SDK does, and kept for the process.
package com.google.firebase.installations;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstallations {

    private static FirebaseInstallations instance;
    private String fid;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    /** A 22-character FID: 16 random bytes whose first four bits are 0111, in URL-safe Base64. */
    public synchronized Task<String> getId() {
        if (fid == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            bytes[0] = (byte) (0x70 | (bytes[0] & 0x0F));
            fid = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return Tasks.forResult(fid);
    }
}
