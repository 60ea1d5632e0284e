/*
 * Performs Google account sign-in for the SDK's third-party login flow. login shows a progress
 * dialog, builds the sign-in client once with email and profile requested, and starts the sign-in
 * activity. The host must forward the matching activity result to onActivityResult. The signed-in
 * account's display name, email and id are copied into an Account and delivered through the
 * callback stored by login, or through ThirdLoginManager's callback when none was stored.
 */
package com.velvonex.sdk.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.account.IThirdLogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.login.ThirdLoginManager;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.widget.DialogHelper;

public class GoogleLogin extends IThirdLogin {

    /**
     * Only activity results carrying this code are handled; all other results are ignored.
     */
    private static final int RC_SIGN_IN = 10018; // request code
    private GoogleSignInClient mGoogleSignInClient;

    private ApiCallBack<LoginResult> mApiCallBack;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RC_SIGN_IN) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when sign-in failed or was cancelled, which lands
                // in the catch and reports GOOGLE_LOGIN_FAIL with the exception message.
                handleSignInResult(task.getResult(ApiException.class));
            }catch (Exception e){
                e.printStackTrace();
                callBack(Constants.StatusCode.GOOGLE_LOGIN_FAIL, new LoginResult(new Account(), e.getMessage()));
            }
        }
    }

    @Override
    public void login(Activity activity, final ApiCallBack<LoginResult> apiCallBack) {
        // The callback is kept in a field because the outcome only arrives later through
        // onActivityResult.
        mApiCallBack = apiCallBack;
        DialogHelper.showProgressDialog(activity, R.string.jh_google_connect_process);

        // The client is built once and reused, so later logins and signOut act on the same client.
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void signOut() {
        if (mGoogleSignInClient != null) {
            Log.d("google logout");
            mGoogleSignInClient.signOut();
        }
    }

    private void handleSignInResult (GoogleSignInAccount acct) {
        DialogHelper.hideProgressDialog();
        if(acct == null){
            // A null account reports the generic LOGIN_FAIL code rather than GOOGLE_LOGIN_FAIL.
            callBack(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new Account(), "GoogleSignInAccount is null"));
            return;
        }
        Log.d("acct.getDisplayName() = " + acct.getDisplayName());
        Log.d("acct.getEmail() = " + acct.getEmail());
        Log.d("acct.getId() = " + acct.getId());
        Account account = new Account();
        account.setNickName(acct.getDisplayName());
        // The email becomes the user name and the Google id becomes the open id.
        account.setUserName(acct.getEmail());
        account.setOpenId(acct.getId());
        callBack(Constants.StatusCode.GOOGLE_LOGIN_SUCCESS, new LoginResult(account, ""));
    }


    /**
     * The callback given to login takes priority, and ThirdLoginManager's is the fallback; with
     * neither set, the result is dropped.
     */
    private void callBack(int apiCode, LoginResult loginResult) {
        if (mApiCallBack != null) {
            mApiCallBack.onFinished(apiCode, loginResult);
        }else if (ThirdLoginManager.get().getApiCallBack() != null) {
            ThirdLoginManager.get().getApiCallBack().onFinished(apiCode, loginResult);
        }
    }

}
