// Stands in for the Facebook SDK (facebook-login): com.facebook.login.LoginManager. The login screen is started for
// result with the Login request code; the result, handed on through the activity's onActivityResult and a
// CallbackManager, ends cancelled or in error unless a test set the user with setTestUser.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;
    private static String testUserId;
    private static String testUserName;
    private static String testToken;

    /**
     * Audience and behavior are only stored, and nothing in this stub reads them, while the real
     * LoginManager uses them for the login flow and for who sees what the app posts.
     */
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Set<String> requestedPermissions = Collections.emptySet();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new HashSet<>(permissions);
        Intent intent = new Intent("com.facebook.LOGIN")
                .setClassName(activity, "com.facebook.FacebookActivity")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("Log in attempt failed: FacebookActivity could not be started.");
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onLoginResult(resultCode, callback));
    }

    private boolean onLoginResult(int resultCode, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String userId;
        String token;
        synchronized (LoginManager.class) {
            userId = testUserId;
            token = testToken;
        }
        if (token == null) {
            callback.onError(new FacebookException("No Facebook account is signed in on this device."));
            return true;
        }
        AccessToken accessToken = new AccessToken(token, userId, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(accessToken);
        // Every requested permission is reported as granted and none as denied here, while the
        // real SDK takes both sets from what the user approved.
        callback.onSuccess(new LoginResult(accessToken, new HashSet<>(requestedPermissions), new HashSet<String>()));
        return true;
    }

    /** The Graph "/me" body of the test user owning this token, or null. Used by GraphRequest. */
    public static synchronized JSONObject testUserFor(String token) {
        if (testToken == null || !testToken.equals(token)) {
            return null;
        }
        try {
            return new JSONObject().put("id", testUserId).put("name", testUserName);
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- test hook ----

    /** The account the login screen signs in with; a null token means none (login then ends in error). */
    public static synchronized void setTestUser(String id, String name, String token) {
        testUserId = id;
        testUserName = name;
        testToken = token;
    }
}
