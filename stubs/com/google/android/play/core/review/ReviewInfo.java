// Stands in for Play In-App Review 2.x (com.google.android.play:review): com.google.android.play.core.review.ReviewInfo.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
