// Stand-in for Google Mobile Ads (AdMob), which is not available here: every load reports no fill,
// so the app's no-ad paths run. It has only what the app calls.
package com.google.android.gms.ads;

/** An ad request. It carries nothing: the stand-in never contacts an ad server. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
