// Stand-in for the Google Play services fused location provider, which is not available here: it
// hands on to the platform LocationManager (gps, then network). It has only what the app calls.
package com.google.android.gms.location;

/** Receives location updates asked for with FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
