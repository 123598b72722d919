// Stand-in for the Google Play services fused location provider, which is not available here: it
// hands on to the platform LocationManager (gps, then network). It has only what the app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Location client backed by the platform LocationManager. Calls need the location permission; the
 * platform's SecurityException reaches the caller.
 */
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known location of the first enabled provider that has one, or null. */
    public Task<Location> getLastLocation() {
        for (String provider : enabledProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return Tasks.forResult(location);
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Listens to every enabled provider on the given looper and passes each fix to the callback
     * until request's number of updates has been delivered. Fails if no provider is enabled.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            return Tasks.forException(new IllegalStateException("No location provider is enabled"));
        }
        // One listener per provider, sharing the count, so all of them stop together.
        List<LocationListener> listeners = new ArrayList<>();
        int[] delivered = {0};
        for (String provider : providers) {
            LocationListener listener = location -> {
                if (delivered[0] >= request.numUpdates) {
                    return;
                }
                delivered[0]++;
                if (delivered[0] >= request.numUpdates) {
                    for (LocationListener registered : listeners) {
                        locationManager.removeUpdates(registered);
                    }
                }
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            };
            listeners.add(listener);
            locationManager.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, looper);
        }
        return Tasks.forResult(null);
    }

    private List<String> enabledProviders() {
        List<String> enabled = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }
}
