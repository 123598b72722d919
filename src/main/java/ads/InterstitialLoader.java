/*
 * Loads one AdMob interstitial ad at a time and shows it, then reports the outcome to Observers as
 * the string "ok" or "ko". The constructor starts a load at once. show() either displays the held
 * ad or reports "ko" straight away. The interstitialAd field is the shared state: the load
 * callback fills it, and a dismissal or a failed show clears it, so a later loadAd() call can
 * request a new ad.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jaltelin.love.AnalyticsApplication;

import java.util.Observable;

/**
 * Class to retrieve an AdMob interstitial
 */
public class InterstitialLoader extends Observable {

    private final String adUnitId;
    private final Activity activity;
    /**
     * Public, and reset to null from the SDK callbacks; a non-null value means an ad has loaded
     * and has not yet been dismissed or failed to show.
     */
    public InterstitialAd interstitialAd;

    public InterstitialLoader(String adUnitId_, Activity activity_) {
        this.adUnitId = adUnitId_;
        this.activity = activity_;
        loadAd();
    }

    private void notifyResult(String res) {
        setChanged();
        notifyObservers(res);
    }

    public void loadAd() {

        // Users with a level above 100 get no ads, so the method returns before building any
        // request.
        if (AnalyticsApplication.getInstance().getUserLevel() > 100) return;

        // Skips the request for premium users and whenever an ad is already held, so repeated
        // calls don't replace a loaded ad.
        if (!AnalyticsApplication.getInstance().isPremium() && interstitialAd == null) {

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(activity,adUnitId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                    interstitialAd = null;

                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {

                    interstitialAd = ad;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the field before notifying lets an observer call loadAd()
                            // from update() and get a fresh request.
                            interstitialAd = null;
                            notifyResult("ok");

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            interstitialAd = null;
                            notifyResult("ko");
                        }

                    });

                }

            });

        }

    }

    public void show() {

        if (interstitialAd != null) {
            //Shows interstitial
            interstitialAd.show(activity);
        } else {
            // With nothing loaded, observers still receive "ko", so a caller waiting on a result
            // is not left without one.
            notifyResult("ko");
        }

    }

}
