// Stand-in for Google Mobile Ads (AdMob), which is not available here: every load reports no fill,
// so the app's no-ad paths run. It has only what the app calls.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told when the user earns the reward of a rewarded ad. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
