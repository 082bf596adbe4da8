// Stand-in for AdMob's RewardItem: the reward a watched rewarded ad earns.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks getAmount and getType, unlike AdMob's RewardItem.
 */
public interface RewardItem {
}
