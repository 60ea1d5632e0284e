/*
 * Performs Play Games achievement actions (unlock, increment and showing the achievements screen)
 * through the current activity. Each public call records its arguments and an action type, then
 * tries a silent Google sign-in. On success, optAction runs the recorded action; otherwise an
 * interactive sign-in starts, and its result, forwarded by the host to onActivityResult, resumes
 * the same action. Each action first checks the games-lite scope and, if it is missing, requests
 * consent under its own request code so that a granted consent replays the action. The host must
 * route activity results with these codes to the singleton.
 */
package com.velvonex.sdk.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.iapi.social.IGoogleSocial;
import com.velvonex.sdk.utils.Log;

public class GoogleSocial implements IGoogleSocial {

    // Request code used to invoke sign in user interactions.

    private static final int GOOGLE_RC_ACHIEVEMENT_UI_CODE = 0;

    /**
     * Each flow has its own request code so onActivityResult can tell which step a result belongs
     * to.
     */
    private static final int GOOGLE_RC_SIGN_IN_CODE = 1000004;

    private static final int GOOGLE_UNLOCK_REQUEST_CODE = 1000000;
    private static final int GOOGLE_INCREMENT_REQUEST_CODE = 1000001;
    private static final int GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE = 1000002;
    private static final int GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE = 1000003;

    /**
     * 1 means unlock, 2 increment and 3 show; optAction reads it when sign-in completes, so it
     * reflects whichever public call ran most recently by then.
     */
    private static int sCurrentActionType;

    /**
     * These arguments are kept in fields because sign-in and consent finish asynchronously, and
     * the action is replayed from them afterwards.
     */
    private String unlockAchievementId;
    private String incrementAchievementId;
    private int incrementSteps;
    private static GoogleSocial mInstance;

    /**
     * Lazily created, and it must be the same instance that later receives onActivityResult, since
     * the pending arguments live in its fields.
     */
    public static GoogleSocial getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleSocial();
        }
        return mInstance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case GOOGLE_RC_SIGN_IN_CODE:
                Log.d("onActivityResult GOOGLE_RC_SIGN_IN_CODE");
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                // A failed or cancelled interactive sign-in ends the flow and the pending action
                // is not run.
                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount lastSignedInAccount = result.getSignInAccount();
                    optAction(lastSignedInAccount);
                }
                break;
            case GOOGLE_RC_ACHIEVEMENT_UI_CODE:
                Log.d("onActivityResult GOOGLE_RC_ACHIEVEMENT_UI_CODE");
                break;
            case GOOGLE_UNLOCK_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_UNLOCK_REQUEST_CODE");
                // Here and below, only a granted consent reruns the action; asking again after a
                // refusal would loop.
                if (resultCode == Activity.RESULT_OK) {
                    // Calling the public method again repeats the silent sign-in and the scope
                    // check, which now passes after the consent was granted.
                    unlockAchievement(unlockAchievementId);
                }
                break;
            case GOOGLE_INCREMENT_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_INCREMENT_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) {
                    increment(incrementAchievementId, incrementSteps);
                }
                break;
            case GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE");
                break;
            case GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) {
                    showAchievements();
                }
                break;

        }
    }

    @Override
    public void unlockAchievement(String achievementId) {
        Log.d("google achievement unlock");
        unlockAchievementId = achievementId;
        sCurrentActionType = 1;
        handleGoogleAchievement();
    }

    @Override
    public void increment(String achievementId, int numSteps) {
        Log.d("google achievement increment");
        incrementAchievementId = achievementId;
        incrementSteps = numSteps;
        sCurrentActionType = 2;
        handleGoogleAchievement();
    }

    @Override
    public void showAchievements() {
        Log.d("google achievement showAchievements");
        sCurrentActionType = 3;
        handleGoogleAchievement();
    }

    /**
     * Both the client and the listener scope use the current activity; passing the activity to
     * addOnCompleteListener ties the listener to that activity's lifecycle.
     */
    private void handleGoogleAchievement () {
        Log.d("lastSignedInAccount is null , silent sign in");
        GoogleSignInClient signInClient = GoogleSignIn.getClient(AndroidManager.getIns().getCurrActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN);

        Task<GoogleSignInAccount> task = signInClient.silentSignIn();

        task.addOnCompleteListener(AndroidManager.getIns().getCurrActivity(), new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.d("silent sign in success");

                    GoogleSignInAccount account = task.getResult();
                    optAction(account);

                }else {
                    Log.d("silent sign in fail , sign-in explicitly using via UI");
                    // When the silent attempt fails, for example with no earlier sign-in, the flow
                    // falls back to the sign-in UI under GOOGLE_RC_SIGN_IN_CODE.
                    startSignInIntent();
                }
            }
        });
    }

    private void optAction(GoogleSignInAccount lastSignedInAccount) {
        // Any other value, such as the initial 0 before any public call, does nothing.
        switch (sCurrentActionType) {
            case 1:
                unlock(unlockAchievementId,lastSignedInAccount);
                break;
            case 2:
                incrementAchievements(incrementAchievementId,incrementSteps,lastSignedInAccount);
                break;
            case 3:
                showAchievements(lastSignedInAccount);
                break;
        }
    }
    private void unlock(String achievementId,GoogleSignInAccount lastSignedInAccount) {

        // With the scope granted, the unlock is sent directly; without it, a consent screen is
        // requested under GOOGLE_UNLOCK_REQUEST_CODE, and RESULT_OK there calls unlockAchievement
        // again with the stored id.
        if (GoogleSignIn.hasPermissions(lastSignedInAccount,Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE\u3000permission");
            Games.getAchievementsClient(AndroidManager.getIns().getCurrActivity(),lastSignedInAccount)
                    .unlock(achievementId);
        }else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE\u3000permission");
            GoogleSignIn.requestPermissions(AndroidManager.getIns().getCurrActivity(),
                    GOOGLE_UNLOCK_REQUEST_CODE,
                    lastSignedInAccount,
                    Games.SCOPE_GAMES_LITE);
        }

    }

    private void incrementAchievements(String achievementId, int numSteps, GoogleSignInAccount lastSignedInAccount) {

        // The same pattern as unlock: for example, after increment("a", 3) and a granted consent,
        // onActivityResult replays increment("a", 3) from the stored fields.
        if (GoogleSignIn.hasPermissions(lastSignedInAccount,Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE\u3000permission");
            Games.getAchievementsClient(AndroidManager.getIns().getCurrActivity(), lastSignedInAccount)
                    .increment(achievementId,numSteps);
        }else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE\u3000permission");
            GoogleSignIn.requestPermissions(AndroidManager.getIns().getCurrActivity(),
                    GOOGLE_INCREMENT_REQUEST_CODE,
                    lastSignedInAccount,
                    Games.SCOPE_GAMES_LITE);
        }

    }

    private void showAchievements(GoogleSignInAccount lastSignedInAccount) {
        if (GoogleSignIn.hasPermissions(lastSignedInAccount,Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE\u3000permission");
            // The achievements screen is opened only after the intent task succeeds; a failed task
            // leaves no listener to report it.
            Games.getAchievementsClient(AndroidManager.getIns().getCurrActivity(), lastSignedInAccount)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            Log.d("google achievement showAchievements -- success");

                            try {
                                // startActivityForResult can throw if the current activity is
                                // unusable, so the error is caught and logged instead of
                                // propagating.
                                AndroidManager.getIns().getCurrActivity().startActivityForResult(intent, GOOGLE_RC_ACHIEVEMENT_UI_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("google achievement showAchievements -- " + e.getMessage());
                            }
                        }
                    });
        }else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE\u3000permission");
            GoogleSignIn.requestPermissions(AndroidManager.getIns().getCurrActivity(),
                    GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE,
                    lastSignedInAccount,
                    Games.SCOPE_GAMES_LITE);
        }

    }



    /**
     * A fresh client with DEFAULT_SIGN_IN is built here, and the result returns under
     * GOOGLE_RC_SIGN_IN_CODE to continue through optAction.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(AndroidManager.getIns().getCurrActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        AndroidManager.getIns().getCurrActivity().startActivityForResult(intent, GOOGLE_RC_SIGN_IN_CODE);
    }
}
