/*
 * Loads a rewarded ad, shows it, and reports to Observers as strings. "ok" means the user earned
 * the reward, "closed" means the ad was dismissed, and "ko" means it could not be shown. The
 * constructor starts the first load, and mRewardedAd holds the ready ad. When a show ends, whether
 * dismissed or failed, the field is cleared and loadAd runs again so another ad gets fetched. A
 * fully watched ad can therefore notify both "ok" and "closed", and observers must tell the two
 * apart.
 */
package com.jaltelin.love.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Observable;

public class Rewarded extends Observable {
    private Activity ctx;
    private String AdID;
    public RewardedAd mRewardedAd;

    public Rewarded(String ID, Activity context) {
        AdID = ID;
        ctx = context;
        loadAd();
    }

    //region Load Ad
    public void loadAd() {
        // There is no VIP check here, unlike Interstitial. Only an ad already held stops a new
        // request.
        if (mRewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(ctx, AdID, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mRewardedAd = null;
                }
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;
                }
            });
        }
    }
    //endregion
    //region Show Reward
    public void showRewarded() {
        if (mRewardedAd != null) {
            // The full-screen callback is attached right before each show rather than at load
            // time.
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mRewardedAd = null;
                    setNotify("ko");
                    // The failed ad is cleared first, so this reload passes the null guard and
                    // requests a new ad.
                    loadAd();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the field before calling loadAd is required: with the old ad still
                    // set, loadAd would skip the request.
                    mRewardedAd = null;
                    setNotify("closed");
                    loadAd();
                }
            });

            // The reward listener is separate from the dismissal callback. Earning the reward
            // sends "ok", and closing the ad later sends "closed" as well.
            mRewardedAd.show(ctx, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    setNotify("ok");
                }
            });
        } else {
            // With nothing loaded, observers get "ko" at once. This path does not start a load.
            setNotify("ko");
        }
    }
    //endregion
    //region Set Notify
    private void setNotify(String text) {
        setChanged();
        notifyObservers(text);
    }
    //endregion
}
