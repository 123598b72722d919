/*
 * Handles an activity's location needs. It checks whether location services are on and whether
 * permissions are granted, and reports the result to the activity as a State. It shows dialogs
 * that open system settings, and it fetches a location. After a permission result arrives,
 * LocationPermissionResult tries the cached last location; when there is none, it requests a
 * single fresh fix. Either way the location reaches the activity through onUpdateLocation.
 */
package com.jaltelin.love.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationManagement {

    private Activity act;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Request code sent with the permission request, so the activity's result callback can tell
     * this request apart from others.
     */
    public final int PERMISSION_ID = 44;
    private LocationManagementListner listner;

    /**
     * Reported by getPermissionStatus and by the SecurityException handlers; denied means a
     * rationale is due for fine location, so the user has refused before.
     */
    public enum State {
        noGPS,
        noPermission,
        denied,
        enabled
    }

    public interface LocationManagementListner{
        void onPermissionSetted(State state);
        void onUpdateLocation(Location location);
    }

    public LocationManagement(Activity activity){
        act = activity;
        // The activity must implement LocationManagementListner, or this cast throws
        // ClassCastException; every later callback goes to it.
        listner = (LocationManagementListner)act;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    /**
     * Asks for coarse and fine location in one request; the grant results keep this order, so
     * index 0 is coarse.
     */
    public void requestPermissions() {
        ActivityCompat.requestPermissions(
                act,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }

    /**
     * Meant for State.noGPS: the positive button opens the device location settings screen, and
     * Cancel only dismisses.
     */
    public void showGPSSettings(){
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Enable Location");
        builder.setMessage("Your locations setting is not enabled. Please enabled it in settings menu.");
        builder.setPositiveButton("Location Settings", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                openGPSSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Meant for a refusal: the positive button opens this app's details page, where permissions
     * can be granted by hand.
     */
    public void showLocationSettings(){

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Enable Location Permission");
        builder.setMessage("You have denied GPS permission. Please enabled it in App menu.");
        builder.setPositiveButton("App Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openLocationSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void openGPSSettings(){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    public void openLocationSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", act.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        // True if either GPS or the network provider is on, so a network-only setup still counts
        // as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isPermissionsEnabled() {
        return ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports one State, in a fixed order. Services off gives noGPS before permissions are
     * checked, and a pending rationale gives denied. Otherwise the grant check picks enabled or
     * noPermission. A permission that was never asked has no rationale, so it lands in
     * noPermission.
     */
    public void getPermissionStatus(){
        if (isLocationEnabled()){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.ACCESS_FINE_LOCATION)){
                if (isPermissionsEnabled()){
                    listner.onPermissionSetted(State.enabled);
                }else{
                    listner.onPermissionSetted(State.noPermission);
                }
            }else{
                listner.onPermissionSetted(State.denied);
            }
        }else{
            listner.onPermissionSetted(State.noGPS);
        }
    }

    /**
     * Only the first grant result is checked, so coarse granted is enough to proceed; an empty
     * array, as from a cancelled request, does nothing and reports nothing.
     */
    public void LocationPermissionResult(int grantResults[]){
        try{
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                Location location = null;
                                try {
                                    // A failed task throws here; the exception is swallowed and
                                    // location stays null, so the code falls through to a fresh
                                    // request.
                                    location = task.getResult();
                                } catch (Exception ex) {

                                }
                                // No cached location: ask for a fresh fix
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    listner.onUpdateLocation(location);
                                }
                            }
                        }
                );
            }
        }catch (SecurityException se){
            // Raised if the permission is missing when getLastLocation is called; reported as
            // noPermission instead of propagating.
            listner.onPermissionSetted(State.noPermission);
        }
    }

    private void requestNewLocationData() {
        try{
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(500);
            mLocationRequest.setFastestInterval(50);
            // The 500 ms interval and 50 ms floor matter little, because setNumUpdates(1) ends the
            // request after the first fix and the callback fires once.
            mLocationRequest.setNumUpdates(1);

            // Results arrive on the looper of the calling thread, which is the thread running the
            // completion listener.
            fusedLocationClient.requestLocationUpdates(
                    mLocationRequest, mLocationCallback,
                    Looper.myLooper()
            );
        }catch (SecurityException se){
            listner.onPermissionSetted(State.noPermission);
        }
    }

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            listner.onUpdateLocation(mLastLocation);
        }
    };
}
