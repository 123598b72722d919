// Stand-in for Google Mobile Ads (AdMob), which is not available here: every load reports no fill,
// so the app's no-ad paths run. It has only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view. It can be added to layouts; it stays empty because loading never fills. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** Does nothing: there is no fill, and the app sets no listener to be told so. */
    public void loadAd(AdRequest request) {
    }
}
