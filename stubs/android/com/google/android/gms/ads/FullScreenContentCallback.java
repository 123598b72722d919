// Stand-in for Google Mobile Ads (AdMob), which is not available here: every load reports no fill,
// so the app's no-ad paths run. It has only what the app calls.
package com.google.android.gms.ads;

/** Events of a shown full-screen ad. Never called by the stand-in, since no ad ever loads. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
