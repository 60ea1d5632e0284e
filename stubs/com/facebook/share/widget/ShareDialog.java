// Stands in for the Facebook SDK (facebook-common): com.facebook.share.widget.ShareDialog. show records the content and
// starts the share screen for result; the result, handed on through the activity's onActivityResult and the
// CallbackManager, reports the outcome a test set with setTestOutcome (default: cancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareDialog {

    public static final int OUTCOME_CANCEL = 0;
    public static final int OUTCOME_SUCCESS = 1;
    public static final int OUTCOME_ERROR = 2;

    private static int testOutcome = OUTCOME_CANCEL;
    private static final List<ShareContent> shownContents = new ArrayList<>();

    private final Activity activity;
    private int requestCode = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Any non-null content type counts as showable here, while the real canShow checks whether
        // a share dialog can show that type on this device.
        return contentType != null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            int outcome = resultCode == Activity.RESULT_CANCELED ? OUTCOME_CANCEL : testOutcome();
            if (outcome == OUTCOME_SUCCESS) {
                // The post id is a random UUID here, while the real dialog takes it from the share
                // screen's result.
                callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
            } else if (outcome == OUTCOME_ERROR) {
                callback.onError(new FacebookException("Sharing failed."));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(ShareContent content) {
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

    private static synchronized int testOutcome() {
        return testOutcome;
    }

    // ---- test hooks ----

    /** How the next share results end when the screen returns RESULT_OK: OUTCOME_CANCEL, _SUCCESS or _ERROR. */
    public static synchronized void setTestOutcome(int outcome) {
        testOutcome = outcome;
    }

    /** Every content passed to show, in order. */
    public static List<ShareContent> getShownContents() {
        synchronized (shownContents) {
            return new ArrayList<>(shownContents);
        }
    }

    public static void clearTestState() {
        setTestOutcome(OUTCOME_CANCEL);
        synchronized (shownContents) {
            shownContents.clear();
        }
    }
}
