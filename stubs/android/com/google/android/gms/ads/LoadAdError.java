// Stand-in for Google Mobile Ads (AdMob), which is not available here: every load reports no fill,
// so the app's no-ad paths run. It has only what the app calls.
package com.google.android.gms.ads;

/** The error passed to a load callback. The stand-in reports only {@link #noFill()}. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The error every load in the stand-in reports. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill: ads are not available in this build.");
    }
}
