// Stands in for the Facebook SDK (facebook-common): com.facebook.share.widget.GameRequestDialog. show records the
// content and starts the request screen for result; the result, handed on through the activity's onActivityResult
// and the CallbackManager, is a cancel unless a test set the recipients with setTestRecipients.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    private static List<String> testRecipients;
    private static final List<GameRequestContent> shownContents = new ArrayList<>();

    private final Activity activity;
    private int requestCode = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback, int requestCode) {
        this.requestCode = requestCode;
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            List<String> recipients = recipients();
            if (resultCode == Activity.RESULT_CANCELED || recipients == null) {
                callback.onCancel();
            } else {
                // The request id is only the current time in milliseconds as text, while the real
                // dialog returns the id that Facebook assigned to the request.
                callback.onSuccess(new Result(String.valueOf(System.currentTimeMillis()), recipients));
            }
            return true;
        });
    }

    public void show(GameRequestContent content) {
        synchronized (shownContents) {
            shownContents.add(content);
        }
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY")
                .setClassName(activity, "com.facebook.FacebookActivity");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("FacebookActivity could not be started."));
            }
        }
    }

    private static synchronized List<String> recipients() {
        return testRecipients == null ? null : new ArrayList<>(testRecipients);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    // ---- test hooks ----

    /** The friends the user picks when the screen returns RESULT_OK; null (default) = the user cancels. */
    public static synchronized void setTestRecipients(List<String> recipients) {
        testRecipients = recipients == null ? null : new ArrayList<>(recipients);
    }

    public static List<GameRequestContent> getShownContents() {
        synchronized (shownContents) {
            return new ArrayList<>(shownContents);
        }
    }
}
