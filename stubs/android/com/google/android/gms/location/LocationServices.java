// Stand-in for the Google Play services fused location provider, which is not available here: it
// hands on to the platform LocationManager (gps, then network). It has only what the app calls.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point of the location API. */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
