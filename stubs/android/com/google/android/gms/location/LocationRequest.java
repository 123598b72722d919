// Stand-in for the Google Play services fused location provider, which is not available here: it
// hands on to the platform LocationManager (gps, then network). It has only what the app calls.
package com.google.android.gms.location;

/**
 * What updates to ask for. The stand-in uses the interval as the platform's minimum time between
 * updates and stops after the number of updates; priority and fastest interval are accepted but
 * every enabled provider is listened to.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = PRIORITY_HIGH_ACCURACY;
    long intervalMillis = 0;
    long fastestIntervalMillis = 0;
    int numUpdates = Integer.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestIntervalMillis = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
