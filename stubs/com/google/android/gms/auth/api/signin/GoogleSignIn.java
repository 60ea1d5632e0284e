// Stands in for Google Sign-In (play-services-auth): com.google.android.gms.auth.api.signin.GoogleSignIn. Every
// sign-in ends cancelled unless a test set the account with setTestAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public final class GoogleSignIn {

    static final int SIGN_IN_REQUIRED = 4;          // CommonStatusCodes.SIGN_IN_REQUIRED
    static final int SIGN_IN_CANCELLED = 12501;     // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
    static final String EXTRA_SCOPES = "com.google.android.gms.auth.scopes";

    /** The account the user would pick on this device; null = the user closes the picker. */
    private static GoogleSignInAccount testAccount;
    /** The account that last signed in to the app; silentSignIn returns it. */
    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Reads the picker's result: the test account when one is set, else SIGN_IN_CANCELLED. */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || testAccount == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED")));
        }
        lastSignedIn = testAccount;
        return Tasks.forResult(testAccount);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /** Opens the consent screen for the scopes; its result comes back with requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        activity.startActivityForResult(signInIntent(activity, Arrays.asList(scopes)), requestCode);
    }

    static Intent signInIntent(Activity activity, Collection<Scope> scopes) {
        ArrayList<String> uris = new ArrayList<>();
        for (Scope scope : scopes) {
            uris.add(scope.getScopeUri());
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setClassName(activity, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity")
                .putStringArrayListExtra(EXTRA_SCOPES, uris);
    }

    static synchronized GoogleSignInAccount lastSignedIn() {
        return lastSignedIn;
    }

    static synchronized void signOut() {
        lastSignedIn = null;
    }

    // ---- test hooks ----

    /** Sets the account the picker returns, granted openid, email and profile. */
    public static synchronized void setTestAccount(String id, String email, String displayName) {
        testAccount = new GoogleSignInAccount(id, email, displayName);
        testAccount.grant(GoogleSignInOptions.OPENID, GoogleSignInOptions.EMAIL, GoogleSignInOptions.PROFILE);
        lastSignedIn = null;
    }

    /** The user consents to these scopes (e.g. Games.SCOPE_GAMES_LITE) for the test account. */
    public static synchronized void grantTestScopes(Scope... scopes) {
        if (testAccount != null) {
            testAccount.grant(scopes);
        }
    }

    public static synchronized void clearTestAccount() {
        testAccount = null;
        lastSignedIn = null;
    }
}
