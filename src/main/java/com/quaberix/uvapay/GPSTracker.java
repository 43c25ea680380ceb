/*
 * Construction does all the work. getLocation asks each enabled provider, network first and then
 * GPS, for updates on the main looper, and seeds the fields from that provider's last known fix.
 * Later fixes overwrite latitude and longitude through onLocationChanged, so the getters return
 * the newest fix from whichever provider reported last, and 0.0 until any fix arrives.
 * canGetLocation turns true once any provider is enabled, even if no fix has come yet.
 */
package com.quaberix.uvapay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Reads the device position from the GPS or network provider and keeps it updated while a
 * provider is enabled.
 */
public class GPSTracker implements LocationListener {

    /**
     * Limits passed to requestLocationUpdates: 60,000 milliseconds between updates and a 10-metre
     * minimum change.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    /**
     * Both default to 0.0, which is what the getters return until a first fix arrives.
     */
    private double latitude, longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager the method returns early, so canGetLocation stays false and
        // both coordinates stay 0.0.
        if (locationManager == null) {
            return;
        }
        // Because GPS comes second, when both providers are enabled and have a last known fix, the
        // GPS fix overwrites the network one.
        String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : providers) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            // Set before the request is made, so it stays true even when the request below fails.
            canGetLocation = true;
            try {
                // Updates are delivered on the main looper, so this works even when the
                // constructor runs on a thread without a looper.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * The dialog needs a window, so mContext must be an Activity for this to show.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Location is off")
                .setMessage("Turn on location (GPS) to continue. Open the location settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
