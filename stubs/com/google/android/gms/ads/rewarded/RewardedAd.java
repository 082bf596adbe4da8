// Stand-in for AdMob's RewardedAd: no ad fills (the load callback gets a no-fill LoadAdError)
// unless a test's own call RewardedAd.setTestFill(true) says so. A filled ad can be shown once;
// show() runs the full-screen callbacks and the user earns the reward (watched to the end).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static boolean testFill;

    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    /** Test-facing: whether later loads fill. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) loadCallback.onAdLoaded(new RewardedAd());
            else loadCallback.onAdFailedToLoad(LoadAdError.noFill());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and nothing is displayed; AdMob's show opens a full-screen ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback c = callback != null ? callback : new FullScreenContentCallback() {};
        if (shown) {
            c.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        c.onAdShowedFullScreenContent();
        c.onAdImpression();
        // The reward is always granted, at once; AdMob grants it only after the user has watched
        // long enough.
        rewardListener.onUserEarnedReward(new RewardItem() {});
        c.onAdDismissedFullScreenContent();
    }
}
