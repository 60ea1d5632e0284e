// Stands in for Google Sign-In (play-services-auth): com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final Set<Scope> grantedScopes = new HashSet<>();

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    /**
     * Always returns the stored email, whether or not email was requested; the real account gives
     * null unless the options called requestEmail.
     */
    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<Scope> getGrantedScopes() {
        synchronized (grantedScopes) {
            return Collections.unmodifiableSet(new HashSet<>(grantedScopes));
        }
    }

    void grant(Scope... scopes) {
        synchronized (grantedScopes) {
            Collections.addAll(grantedScopes, scopes);
        }
    }
}
