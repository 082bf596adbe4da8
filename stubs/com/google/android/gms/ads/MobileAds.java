// Stand-in for AdMob's MobileAds: there is no ad server here, so initializing only records it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class MobileAds {
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Only sets a flag; nothing is loaded or started, unlike the real SDK initialization.
        initialized = true;
    }

    /** Test-facing: whether initialize has been called. */
    public static boolean isTestInitialized() {
        return initialized;
    }

    /** Test-facing: not initialized, and no ad fills. */
    public static void resetTest() {
        initialized = false;
        InterstitialAd.setTestFill(false);
        RewardedAd.setTestFill(false);
    }
}
