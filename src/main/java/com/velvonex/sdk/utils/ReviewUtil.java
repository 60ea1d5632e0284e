package com.velvonex.sdk.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

public class ReviewUtil {
    /**
     * Always reports through apiCallBck. Code 0 means the review flow finished, whether or not the
     * user left a review. Code 1, with the task text, means requesting the flow failed and the
     * dialog was never launched.
     */
    public static void showGoogleComment(Activity activity, ApiCallBack<String> apiCallBck) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // The ReviewInfo from this request is used for this launch on the same
                    // activity.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                            apiCallBck.onFinished(0, "");
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    Log.d("showGooglePlay:"+task.toString());
                    apiCallBck.onFinished(1, task.toString());
                }
            }
        });
    }
}
