/*
 * Signs a user in through the Facebook SDK and turns the result into an Account delivered through
 * ApiCallBack. login prepares a shared CallbackManager, clears any still-valid session, starts the
 * SDK login and registers a callback. The host must pass its activity results to onActivityResult
 * so the SDK can fire that callback. On success, makeUserRequest fetches the profile name
 * asynchronously, and callBack builds the Account from the token and that name.
 */
package com.velvonex.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.account.IThirdLogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import org.json.JSONObject;

import java.util.Collections;

public class FacebookLogin extends IThirdLogin {

    /**
     * Created once in initFacebook and reused across logins. It is the object onActivityResult
     * hands results to, so login callbacks never fire before the first login call.
     */
    private CallbackManager mCallbackManager;
    /**
     * Snapshot of the SDK's current token, refreshed on every login call; it is only used to
     * decide whether to log out first.
     */
    private AccessToken mAccessToken;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns without forwarding when no login has started (manager still null) or when the
        // request code is not the SDK login code.
        if (mCallbackManager == null || requestCode != CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            return;
        }
        Log.d("FacebookLogin: requestCode:" + requestCode + " resultCode:" + resultCode);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(Activity activity, final ApiCallBack<LoginResult> apiCallBack) {
        initFacebook();

        // A still-valid cached token is logged out so the dialog starts a fresh sign-in instead of
        // reusing the previous session.
        if (mAccessToken != null && !mAccessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.FRIENDS);
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        // The callback is registered on the shared manager and fires only when onActivityResult
        // forwards the login result.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                makeUserRequest(loginResult, apiCallBack);
            }

            @Override
            public void onCancel() {
                Log.d("facebook login cancel");
                // Cancel and error both report FACEBOOK_LOGIN_FAIL with an empty Account; only the
                // message tells them apart.
                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_FAIL,
                        new LoginResult(new Account(), "facebook login cancel"));
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("facebook login error, the reason is " + e.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_FAIL,
                        new LoginResult(new Account(), e.getMessage()));
            }
        });
    }

    private void makeUserRequest(final com.facebook.login.LoginResult loginResult, final ApiCallBack<LoginResult> apiCallBack) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,id");
        GraphRequest graphRequest = new GraphRequest(loginResult.getAccessToken(),
                "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                // The user id is the fallback name. If the response has no JSON body, the
                // exception is caught and the id is kept.
                String userName = loginResult.getAccessToken().getUserId();
                try {
                    JSONObject userJson = graphResponse.getJSONObject();
                    userName = userJson.optString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the graph call succeeded, so an SDK login success always
                // ends in FACEBOOK_LOGIN_SUCCESS.
                callBack(loginResult, userName, apiCallBack);
            }
        });
        graphRequest.executeAsync();
    }

    private void callBack(com.facebook.login.LoginResult loginResult, String userName, ApiCallBack<LoginResult> apiCallBack) {
        Account account = new Account();
        // optString returns "" for a missing name. For example, a response without "name" gives
        // "", so the nickname and user name both become the user id.
        if (TextUtils.isEmpty(userName)) {
            userName = loginResult.getAccessToken().getUserId();
        }
        account.setNickName(userName);
        account.setUserName(userName);
        account.setOpenId(loginResult.getAccessToken().getUserId());
        account.setTempToken(loginResult.getAccessToken().getToken());
        Log.d("callBack" + new Gson().toJson(account));
        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_SUCCESS, new LoginResult(account, ""));
    }

    @Override
    public void signOut() {
        Log.d("facebook logout");
        LoginManager.getInstance().logOut();
    }

    /**
     * Must run before registerCallback in login, which needs a non-null manager.
     */
    private void initFacebook() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        mAccessToken = AccessToken.getCurrentAccessToken();
    }

}
