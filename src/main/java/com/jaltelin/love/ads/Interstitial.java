/*
 * Loads one full-screen interstitial at a time, shows it, and reports the result to Observers as a
 * string. "ok" means the user dismissed the ad; "ko" means it failed to show or no ad was loaded.
 * The constructor starts the first load. mInterstitialAd holds the ready ad until it is shown or
 * fails, and is then reset to null so that the next loadAd call can fetch a fresh one. Nothing
 * here reloads on its own after a dismissal, so the caller must call loadAd again.
 */
package com.jaltelin.love.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jaltelin.love.AnalyticsApplication;

import java.util.Observable;

public class Interstitial extends Observable {
    private Activity ctx;
    private String AdID;
    /**
     * Public, so callers can check readiness. null means the load has not finished, has failed, or
     * the ad has already been used.
     */
    public InterstitialAd mInterstitialAd;

    public Interstitial(String ID, Activity context){
        AdID = ID;
        ctx= context;
        loadAd();
    }
    //region Load Ad
    public  void loadAd(){
        // No request is made for VIP users, or while an ad is already held in mInterstitialAd.
        if(!AnalyticsApplication.getConfig().getIsVip() && mInterstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(ctx, AdID, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    // The callback is attached when the ad loads, so it is already in place before
                    // any call to showInterstitial.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // The field is cleared so that a later loadAd is not blocked by the
                            // guard above. Observers get "ko", the same signal sent when nothing
                            // was loaded.
                            mInterstitialAd = null;
                            setNotify("ko");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The interstitial has been used, so the field is cleared before
                            // reporting "ok". Another ad requires a new loadAd call.
                            mInterstitialAd = null;
                            setNotify("ok");
                        }
                    });
                }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mInterstitialAd = null;
                }
            });
        }
    }
    //endregion
    //region Show Interstitial
    public  void  showInterstitial(){
        if(mInterstitialAd != null) {
            mInterstitialAd.show(ctx);
        }else{
            // With no loaded ad, observers get "ko" immediately and no load is started here.
            setNotify("ko");
        }
    }
    //endregion
    private void setNotify(String text) {

        setChanged();
        notifyObservers(text);
    }
}
