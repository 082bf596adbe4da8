// Stand-in for Play In-App Review's ReviewManagerFactory. The review flow is served by the Play
// Store, which is not here, so every request fails (as the real library does without the Play
// Store) and the caller's fallbacks run. Tasks are the real play-services-tasks ones.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                // Fails with IllegalStateException; the real library fails with a ReviewException
                // carrying an error code.
                return Tasks.forException(new IllegalStateException("The Play Store app is not installed."));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Tasks.forException(new IllegalStateException("The Play Store app is not installed."));
            }
        };
    }
}
