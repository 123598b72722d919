// Stand-in for Google Mobile Ads (AdMob), which is not available here: every load reports no fill,
// so the app's no-ad paths run. It has only what the app calls.
package com.google.android.gms.ads;

/** An ad error; toString gives the code and message. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + code + ": " + message + ")";
    }
}
