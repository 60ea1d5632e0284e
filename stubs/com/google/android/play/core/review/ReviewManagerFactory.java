// Stands in for Play In-App Review 2.x (com.google.android.play:review): ReviewManagerFactory. The flow needs the Play
// Store app: without it the request fails with PLAY_STORE_NOT_FOUND (-1); with it, the flow runs and ends at once,
// telling nothing about what the user did, as the real API.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    app.getPackageManager().getPackageInfo("com.android.vending", 0);
                    return Tasks.forResult(new ReviewInfo());
                } catch (PackageManager.NameNotFoundException e) {
                    return Tasks.forException(new ApiException(new Status(-1,
                            "PLAY_STORE_NOT_FOUND: The Play Store app is either not installed or not the official version.")));
                }
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // No review card is shown; the task completes at once, whereas the real flow may
                // display the card before completing.
                return Tasks.forResult(null);
            }
        };
    }
}
